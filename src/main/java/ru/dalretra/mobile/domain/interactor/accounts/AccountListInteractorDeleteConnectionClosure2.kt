/*
 * Handles the deletion of a connection by id. It fetches that connection's id and plugin through a
 * new ManagedObjectContext. When no fetched row belongs to the given plugin, it flags the plugin's
 * connection as deleted in preferences. It then clears the plugin's stored value for the id.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.model.predicate.ChangedStatePredicate
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.domain.plugin.PluginPreferences

internal class AccountListInteractorDeleteConnectionClosure2(
    private val repository: Repository,
    private val id: String,
    private val preferences: PluginPreferences,
    private val plugin: String,
    private val pluginManager: PluginBridge
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val context = ManagedObjectContext(repository)
        // Only the id and plugin properties are requested. The predicate limits rows to the one
        // id, and the filter below needs only plugin.
        context.fetch(
            FetchRequest(
                Connection::class,
                ChangedStatePredicate(ids = setOf(id)),
                setOf(ManagedObject.id, Connection.pluginProperty()),
                emptyList(),
                0,
                0
            )
        )
            .filter { it.plugin == plugin }
            // No connection of this plugin matched the fetched one
            .also { if (it.isEmpty()) preferences.setConnectionDeleted(plugin, true) }
        // This runs whatever the fetch returned, so the value is cleared whether or not the
        // deleted flag was set.
        pluginManager.clearValue(plugin, id)
    }
}
