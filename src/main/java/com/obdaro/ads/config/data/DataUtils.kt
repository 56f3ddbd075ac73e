/*
 * Shares one default Gson instance, created when the companion initializes, across all callers.
 */
package com.obdaro.ads.config.data

import com.google.gson.Gson

class DataUtils {
    companion object {
        val gson = Gson()
    }
}
