/*
 * Lists the five network kinds a NetworkData entry's type can take.
 */
package com.obdaro.ads.config.data

enum class NetworkType {
    DFP,
    ADMOB,
    MLN,
    FACEBOOK,
    VAST,
}
