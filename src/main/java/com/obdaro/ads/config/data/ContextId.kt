/*
 * Declares five context identifiers; values() returns them in this declared order.
 */
package com.obdaro.ads.config.data

enum class ContextId {
    APP_OPEN,
    FRONT_PAGE,
    CATEGORY,
    ARTICLE,
    MEDIA,
}
