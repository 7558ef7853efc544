/*
 * Holds a suggested transaction for an account, with its date, sum, optional invoice amount and
 * comment, plus a serializable merchant description. Merchants coming from a plugin are built by a
 * factory that maps either a single full title or parsed title parts and attaches a category
 * scoped to the plugin id.
 */
package ru.dalretra.mobile.data.dto

import amount.Amount
import app.budget.Instrument2
import kotlinx.serialization.Serializable
import location.Location
import ru.dalretra.mobile.data.plugin.PluginMerchant
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

data class SuggestContract(
    val id: String,
    val accountId: String,
    val merchant: Merchant?,
    val date: PlatformDate,
    val sum: Decimal,
    val invoice: Amount<Instrument2>? = null,
    val comment: String? = null
) {
    @Serializable
    data class Merchant(
        val fullTitle: String? = null,
        val title: String? = null,
        val country: String? = null,
        val city: String? = null,
        val mcc: Int? = null,
        val location: Location? = null,
        val category: Category? = null
    ) {
        companion object {
            fun fromPluginMerchant(pluginMerchant: PluginMerchant, pluginId: String): Merchant {
                // A category is created only when the plugin merchant has one. Its provider is
                // pluginId, so the same category id from two plugins yields two distinct
                // categories.
                val category = pluginMerchant.category?.let {
                    Category(
                        id = it,
                        provider = pluginId
                    )
                }
                // A full title leaves title, city and country null, and a parsed title leaves
                // fullTitle null, so this factory never fills both naming forms. Both branches
                // copy mcc, location and category.
                return when (pluginMerchant.title) {
                    is PluginMerchant.Title.Full -> {
                        Merchant(
                            fullTitle = pluginMerchant.title.fullTitle,
                            mcc = pluginMerchant.mcc,
                            location = pluginMerchant.location,
                            category = category
                        )
                    }

                    is PluginMerchant.Title.Parsed -> {
                        Merchant(
                            title = pluginMerchant.title.title,
                            city = pluginMerchant.title.city,
                            country = pluginMerchant.title.country,
                            mcc = pluginMerchant.mcc,
                            location = pluginMerchant.location,
                            category = category
                        )
                    }
                }
            }
        }

        @Serializable
        data class Category(
            val id: String,
            val provider: String
        )
    }
}
