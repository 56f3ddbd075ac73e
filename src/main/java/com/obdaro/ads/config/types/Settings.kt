/*
 * Builds the settings object for one ad slot. create maps each SlotId to its own Settings
 * subclass, parses the slot's settings JSON with the shared Gson instance when that JSON is
 * present, and otherwise builds the subclass with its defaults.
 */
package com.obdaro.ads.config.types

import com.obdaro.ads.config.data.DataUtils
import com.obdaro.ads.config.data.SlotConfigData
import com.obdaro.ads.config.data.SlotId

sealed class Settings {

    companion object {
        private val gson = DataUtils.gson

        fun create(id: SlotId, data: SlotConfigData): Settings {
            val json = data.settings
            // Only whether the JSON is null decides the branch, not what it contains.
            val setting: Settings = if (json != null) {
                when (id) {
                    SlotId.BANNER -> gson.fromJson(json, BannerSettings::class.java)
                    SlotId.NATIVE -> gson.fromJson(json, NativeSettings::class.java)
                    SlotId.LEADER_BOARD -> gson.fromJson(json, LeaderboardSettings::class.java)
                    SlotId.RECTANGLE -> gson.fromJson(json, RectangleSettings::class.java)
                    SlotId.VIDEOPLAY -> gson.fromJson(json, VastSettings::class.java)
                }
            } else {
                // With no JSON, a BANNER slot gets rotationDelay 15 and waitsOnNativeLoad false.
                when (id) {
                    SlotId.BANNER -> BannerSettings()
                    SlotId.NATIVE -> NativeSettings()
                    SlotId.LEADER_BOARD -> LeaderboardSettings()
                    SlotId.RECTANGLE -> RectangleSettings()
                    SlotId.VIDEOPLAY -> VastSettings()
                }
            }
            return setting
        }
    }

    class BannerSettings(val rotationDelay: Int = 15, val waitsOnNativeLoad: Boolean = false) : Settings()
    class NativeSettings(val minimumSpacing: Int = 3) : Settings()
    /**
     * These three subclasses have no fields, so their JSON sets nothing.
     */
    class VastSettings : Settings()
    class LeaderboardSettings : Settings()
    class RectangleSettings : Settings()
}
