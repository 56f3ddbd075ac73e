/*
 * Turns a raw network entry into a typed ad network object. The companion's create reads the
 * entry's type and config payload. It decodes that payload with the shared Gson instance into the
 * config class for that type, then wraps it with the entry's id in the matching subclass. Callers
 * can branch on the sealed subclasses to reach a strongly typed config.
 */
package com.obdaro.ads.config.networks

import com.obdaro.ads.config.data.DataUtils
import com.obdaro.ads.config.data.NetworkData
import com.obdaro.ads.config.data.NetworkType
import com.github.salomonbrys.kotson.fromJson

/**
 * Each subclass fixes its own NetworkType, so type always agrees with the class of config.
 */
sealed class NetworkImpl(val id: String, val type: NetworkType) {

    class MLNAdNetwork(
        id: String,
        val config: MLNAdNetworkConfig,
    ) : NetworkImpl(id, NetworkType.MLN)

    class DFPAdNetwork(
        id: String,
        val config: DFPAdNetworkConfig,
    ) : NetworkImpl(id, NetworkType.DFP)

    class AdmobAdNetwork(
        id: String,
        val config: AdmobAdNetworkConfig,
    ) : NetworkImpl(id, NetworkType.ADMOB)

    class FacebookAdNetwork(
        id: String,
        val config: FacebookAdNetworkConfig,
    ) : NetworkImpl(id, NetworkType.FACEBOOK)

    class VastAdNetwork(
        id: String,
        val config: VastAdNetworkConfig,
    ) : NetworkImpl(id, NetworkType.VAST)

    data class MLNAdNetworkConfig(
        val requestHost: String,
        val impressionHost: String,
        val clickHost: String,
    )

    data class DFPAdNetworkConfig(
        val id: String,
        val nativeAppOpenTemplateId: String,
    )

    data class AdmobAdNetworkConfig(
        val id: String,
    )

    data class FacebookAdNetworkConfig(
        val id: String,
        val placement: String,
    )

    data class VastAdNetworkConfig(
        val url: String,
    )

    companion object {
        private val gson = DataUtils.gson

        /**
         * Returns null when the entry lacks a config or a type; parse errors from Gson are not
         * caught here and reach the caller.
         */
        fun create(networkConfig: NetworkData): NetworkImpl? {
            val config = networkConfig.config
            val type = networkConfig.type

            if (config != null && type != null) {
                // A missing id becomes an empty string rather than rejecting the entry.
                val id = networkConfig.id.orEmpty()
                // This when has no else branch, so every NetworkType value must have a branch here
                // or the code will not compile.
                return when (type) {
                    // Kotson's fromJson takes its target class from the expected type, here the
                    // constructor's config parameter.
                    NetworkType.MLN -> MLNAdNetwork(
                        id = id,
                        config = gson.fromJson(config),
                    )
                    NetworkType.DFP -> DFPAdNetwork(
                        id = id,
                        config = gson.fromJson(config),
                    )
                    NetworkType.ADMOB -> AdmobAdNetwork(
                        id = id,
                        config = gson.fromJson(config),
                    )
                    NetworkType.FACEBOOK -> FacebookAdNetwork(
                        id = id,
                        config = gson.fromJson(config),
                    )
                    NetworkType.VAST -> VastAdNetwork(
                        id = id,
                        config = gson.fromJson(config),
                    )
                }
            } else {
                return null
            }
        }
    }
}
