/*
 * Holds a slot's resolved ad setup: ordered network implementations, targeting pairs and settings.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.networks.NetworkImpl
import com.obdaro.ads.config.types.Settings

class SlotConfiguration(val networkOrder: List<NetworkImpl>, val targeting: List<Pair<String, String>>, val settings: Settings)
