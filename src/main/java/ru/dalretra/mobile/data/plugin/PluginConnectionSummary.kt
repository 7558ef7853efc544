/*
 * Holds one plugin's connection summary (account and transaction counts plus its auto-scrape
 * setting) and turns it into a JSON string and back through the platform Json helper, using the
 * class's generated serializer for both directions.
 */
package ru.dalretra.mobile.data.plugin

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.platform.Json

@Serializable
data class PluginConnectionSummary(val pluginId: String, val title: String, val companyId: String, val accountsCount: Int, val transactionsCount: Int, val autoScrape: Connection.AutoScrape) {
    fun toJson(): String {
        return Json.encode(serializer(), this)
    }

    companion object {
        fun fromJson(json: String): PluginConnectionSummary {
            return Json.decode(
                serializer(),
                json
            )
        }
    }
}
