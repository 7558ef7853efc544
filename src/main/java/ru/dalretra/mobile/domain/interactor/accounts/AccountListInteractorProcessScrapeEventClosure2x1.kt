/*
 * Applies a scrape event to one cached connection and reports what changed. Inside access, it
 * finds the connection by id and derives the new last scrape date, status and scraping flag. When
 * any of these differ, it pushes an UPDATE into the cache and returns a fresh ConnectionsVO with
 * the resulting batch. Otherwise both halves of the pair are null.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import tableview.UpdateBatch
import app.connections.resolveStatus2
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.eventbus.ScrapeEvent
import ru.dalretra.mobile.domain.interactor.accounts.model.ConnectionsCache
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

internal class AccountListInteractorProcessScrapeEventClosure2x1(
    private val connectionsCache: IsolateState<ConnectionsCache>,
    private val id: String,
    private val event: ScrapeEvent,
    private val pluginManager: PluginBridge
) : suspend (CoroutineScope) -> Pair<ConnectionsVO?, UpdateBatch?> {
    override suspend fun invoke(scope: CoroutineScope): Pair<ConnectionsVO?, UpdateBatch?> = connectionsCache.access { connectionsCache ->
        val connection = connectionsCache.getOldItem(
            uid = id,
            changeType = ChangeType.UPDATE
        ) as? ConnectionListItem.ConnectionItem ?: return@access null to null
        // The event's details replace the stored date; null details keep the connection's own
        // lastScrapeDate.
        val date = event.details ?: connection.lastScrapeDate
        // A connection waiting for a subscription keeps its status
        val status = when {
            // An event without a status keeps the current status. Otherwise resolveStatus2
            // combines the event status with the date chosen above.
            event.status == null -> connection.status
            connection.status == ConnectionListItem.Status.SUBSCRIPTION_REQUIRED -> connection.status
            else -> resolveStatus2(
                status = event.status!!,
                lastScrapeDate = date
            )
        }
        val isScraping = pluginManager.isEnabled(id)
        // A batch is produced only when at least one of the three fields really changes, so
        // repeating an identical event causes no update.
        if (connection.isScraping != isScraping || connection.lastScrapeDate != date || connection.status != status) {
            val batch = connectionsCache.applyChanges(
                changes = mapOf(
                    ChangeType.UPDATE to listOf(connection.copy(
                        lastScrapeDate = date,
                        status = status,
                        isScraping = isScraping
                    ))
                )
            )
            batch.animated = false
            ConnectionsVO(
                connections = connectionsCache.getAllItems(),
                isExpanded = connectionsCache.state == ConnectionsCache.State.EXPANDED,
                hasActiveConnections = connectionsCache.hasConnections(),
                promptsCount = connectionsCache.countPrompts(),
                warningsCount = connectionsCache.countWarnings()
            ) to batch
        } else {
            null to null
        }
    }
}
