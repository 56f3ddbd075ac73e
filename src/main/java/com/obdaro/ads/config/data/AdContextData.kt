/*
 * Holds optional per-slot ad configs for one context and lists the non-null ones, keyed by SlotId
 * in enum order; interstitial has no SlotId entry, so it is never listed.
 */
package com.obdaro.ads.config.data

/**
 * A specific config for ads.
 */
data class AdContextData(
        val native: SlotConfigData? = null,
        val banner: SlotConfigData? = null,
        val interstitial: SlotConfigData? = null,
        val leaderboard: SlotConfigData? = null,
        val rectangle: SlotConfigData? = null,
        val videoPlay: SlotConfigData? = null
) {
    /**
     * Maps each SlotId to its field and drops nulls; with only banner and rectangle set, the
     * result is [BANNER to banner, RECTANGLE to rectangle].
     */
    fun populatedSlotsById(): List<Pair<SlotId, SlotConfigData>> {
        return SlotId.values().mapNotNull {
            val sd = when(it){
                SlotId.NATIVE -> native
                SlotId.BANNER -> banner
                SlotId.LEADER_BOARD -> leaderboard
                SlotId.RECTANGLE -> rectangle
                SlotId.VIDEOPLAY -> videoPlay
            }
            when {
                // The null check runs first, so the !! cannot throw here.
                notNullAndPopulated(sd) -> it to sd!!
                else -> null
            }
        }
    }

    /**
     * Currently the only test is non-null; populated means present.
     */
    private fun notNullAndPopulated(sd: SlotConfigData?): Boolean {
        return sd != null
    }
}
