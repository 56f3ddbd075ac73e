/*
 * Raw slot config: network ids as strings, a targeting map, and unparsed JSON settings.
 */
package com.obdaro.ads.config.data

import com.google.gson.JsonElement

data class SlotConfigData(
        val networkOrder: List<String>? = null,
        val targeting: Map<String, String>? = null,
        val settings: JsonElement? =null
)
