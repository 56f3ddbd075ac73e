/*
 * Lists the slot ids; populatedSlotsById walks them in this declared order.
 */
package com.obdaro.ads.config.data

enum class SlotId {
    NATIVE,
    BANNER,
    LEADER_BOARD,
    RECTANGLE,
    VIDEOPLAY,
}
