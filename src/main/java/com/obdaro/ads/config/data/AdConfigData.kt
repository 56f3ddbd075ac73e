package com.obdaro.ads.config.data

/**
 * The slots of each ad context; a context the JSON lacks stays null.
 */
data class AdConfigData(
        val appOpen: AdContextData? = null,
        val frontPage: AdContextData? = null,
        val category: AdContextData? = null,
        val article: AdContextData? = null,
        val media: AdContextData? = null
) {
    fun contextFor(id: ContextId): AdContextData? = when (id) {
        ContextId.APP_OPEN -> appOpen
        ContextId.FRONT_PAGE -> frontPage
        ContextId.CATEGORY -> category
        ContextId.ARTICLE -> article
        ContextId.MEDIA -> media
    }
}
