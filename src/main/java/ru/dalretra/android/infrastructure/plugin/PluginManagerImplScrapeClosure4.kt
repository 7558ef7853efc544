/*
 * Coroutine body that creates a connection under a fresh random UUID, saves its preferences and
 * starts its first scrape. Preferences go through the same JSON step as the save-preferences
 * closure, with null or empty data passed as null. After a connection_created analytics event, the
 * connection's id joins manager.connectionIds, beginScrape is called, and the work runs on the
 * manager's executor with a ScrapeCallback that holds the completion.
 */
package ru.dalretra.android.infrastructure.plugin

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.domain.model.entity.Connection
import unnamed.JsonHelper
import unnamed.PluginConnectionWork
import unnamed.PluginPreference

internal class PluginManagerImplScrapeClosure4(
    private val manager: PluginManagerImpl,
    private val pluginId: String,
    private val preferences: List<PluginPreference>,
    private val completion: (Any) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val connectionId = UUID.randomUUID().toString()
        val work = manager.createWork(pluginId, connectionId, preferences)
        var preferencesJson: String? = null
        val pluginData = JsonHelper.toJsonObject(work.getData(), false)
        if (pluginData != null && pluginData.length() > 0) {
            preferencesJson = pluginData.toString()
        }
        work.savePreferences(DalreTra.getContext(), preferencesJson, "preferences.json")
        val connection = work.getConnection()
        var parameters: Map<String, String>? = null
        // autoImport, as an Int, indexes the AutoScrape values; a value outside that range throws
        // ArrayIndexOutOfBoundsException after the preferences were already saved.
        val autoScrape = Connection.AutoScrape.values()[connection.autoImport.toInt()]
        // Analytics value for the connection's auto-scrape mode
        when (autoScrape.ordinal) {
            0 -> parameters = mapOf(
                "scheduled" to "false"
            )
            1 -> parameters = mapOf(
                "scheduled" to 11.toString()
            )
            2 -> parameters = mapOf(
                "scheduled" to 21.toString()
            )
            else -> {
            }
        }
        DalreTra.analytics.provider.getTracker().event("connection_created", parameters)
        manager.connectionIds.add(connection.id)
        manager.beginScrape()
        PluginConnectionWork.run(work, manager.executor, ScrapeCallback(manager, connection, work, pluginId, completion))
    }
}
