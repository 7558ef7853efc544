/*
 * Describes a merchant: a required title, plus an optional MCC, location and category.
 */
package ru.dalretra.mobile.data.plugin

import location.Location

data class PluginMerchant(
    val title: Title,
    val mcc: Int? = null,
    val location: Location? = null,
    val category: String? = null,
) {
    /**
     * The title is either one unsplit string or a name already separated from its country and
     * city.
     */
    sealed class Title {
        data class Full(
            val fullTitle: String,
        ) : Title()

        data class Parsed(
            val title: String,
            val country: String? = null,
            val city: String? = null,
        ) : Title()
    }
}
