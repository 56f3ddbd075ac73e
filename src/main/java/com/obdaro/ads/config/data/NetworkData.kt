/*
 * Describes one ad network entry; all fields are nullable, and config stays raw JSON.
 */
package com.obdaro.ads.config.data

import com.google.gson.JsonElement

data class NetworkData(
        val id: String? = null,
        val type: NetworkType? = null,
        val config: JsonElement? = null
)
