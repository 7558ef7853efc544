/*
 * Refreshes the scraping flag of one connection from the plugin bridge and reports the change.
 * Inside access, it reads whether the plugin is enabled for the connection's id and finds the
 * cached copy of that connection. Only when the flag differs does it push an UPDATE and return a
 * new ConnectionsVO with the batch; otherwise it returns null to null.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import tableview.UpdateBatch
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.accounts.model.ConnectionsCache
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

internal class AccountListInteractorScrapeClosure2x1(
    private val connectionsCache: IsolateState<ConnectionsCache>,
    private val pluginManager: PluginBridge,
    private val connection: ConnectionListItem.ConnectionItem
) : suspend (CoroutineScope) -> Pair<ConnectionsVO?, UpdateBatch?> {
    override suspend fun invoke(scope: CoroutineScope): Pair<ConnectionsVO?, UpdateBatch?> = connectionsCache.access { connectionsCache ->
        val isScraping = pluginManager.isEnabled(connection.id)
        // The cached item takes precedence over the passed-in connection. The passed one is used
        // only when no ConnectionItem with that id is cached.
        val current = connectionsCache.getAllItems()
            .filterIsInstance<ConnectionListItem.ConnectionItem>()
            .firstOrNull { it.id == connection.id } ?: connection
        if (isScraping == current.isScraping) {
            null to null
        } else {
            // Only isScraping changes here. The status and last scrape date of the cached item
            // are kept as they are.
            val updated = current.copy(isScraping = isScraping)
            val batch = connectionsCache.applyChanges(
                changes = mapOf(ChangeType.UPDATE to listOf(updated))
            )
            // The batch is marked as not animated before it is returned with the view object.
            batch.animated = false
            ConnectionsVO(
                connections = connectionsCache.getAllItems(),
                isExpanded = connectionsCache.state == ConnectionsCache.State.EXPANDED,
                hasActiveConnections = connectionsCache.hasConnections(),
                promptsCount = connectionsCache.countPrompts(),
                warningsCount = connectionsCache.countWarnings()
            ) to batch
        }
    }
}
