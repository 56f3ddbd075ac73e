package com.obdaro.ads.config.data

/**
 * This exists to support de-serialization operations of ad configuration.
 */
data class AdNetworkConfigData(
        val networks: List<NetworkData>,
        val slots: AdConfigData?
)
