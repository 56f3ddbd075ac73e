package com.obdaro.ads.config

import com.obdaro.ads.config.data.AdNetworkConfigData
import com.obdaro.ads.config.data.ContextId
import com.obdaro.ads.config.data.DataUtils
import com.obdaro.ads.config.data.NetworkData
import com.obdaro.ads.config.data.SlotId
import com.obdaro.ads.config.networks.NetworkImpl
import com.obdaro.ads.config.types.Settings

/**
 * The parsed ad configuration: one SlotConfiguration per populated slot of each context.
 */
class AdConfiguration(private val slots: Map<ContextId, Map<SlotId, SlotConfiguration>>) {

    /**
     * Null for a context or slot the configuration lacks.
     */
    fun getSlotConfiguration(contextId: ContextId, slotId: SlotId): SlotConfiguration? = slots[contextId]?.get(slotId)

    companion object {
        @JvmField
        val EMPTY = AdConfiguration(emptyMap())

        @JvmStatic
        fun parse(json: String): AdConfiguration = create(DataUtils.gson.fromJson(json, AdNetworkConfigData::class.java))

        /**
         * Networks that NetworkImpl cannot build are skipped, and a slot's network ids that name no
         * parsed network are left out of its order.
         */
        @JvmStatic
        fun create(data: AdNetworkConfigData): AdConfiguration {
            // Gson leaves a missing list null whatever its Kotlin type says.
            val networkData: List<NetworkData>? = data.networks
            val networks = networkData.orEmpty().mapNotNull { NetworkImpl.create(it) }.associateBy { it.id }
            val slots = ContextId.values().mapNotNull { contextId ->
                data.slots?.contextFor(contextId)?.let { context ->
                    contextId to context.populatedSlotsById().associate { (slotId, slot) ->
                        slotId to SlotConfiguration(
                                slot.networkOrder.orEmpty().mapNotNull { networks[it] },
                                slot.targeting.orEmpty().toList(),
                                Settings.create(slotId, slot))
                    }
                }
            }.toMap()
            return AdConfiguration(slots)
        }
    }
}
