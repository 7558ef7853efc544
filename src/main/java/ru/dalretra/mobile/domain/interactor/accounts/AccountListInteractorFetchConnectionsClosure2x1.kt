/*
 * Reloads the connections list into the shared cache and returns a snapshot of it. The suspend
 * closure bundles its dependencies into a LoadConnectionsLambda and passes it to
 * IsolateState.access. Inside, loadConnectionItems builds the items against a new
 * ManagedObjectContext. updateItems stores them together with an expanded or collapsed state taken
 * from preferences. The ConnectionsVO is then read back from the cache.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.interactor.accounts.model.ConnectionsCache
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.domain.plugin.PluginPreferences
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.PlatformDate

internal class AccountListInteractorFetchConnectionsClosure2x1(
    private val connectionsCache: IsolateState<ConnectionsCache>,
    private val preferences: PluginPreferences,
    private val repository: Repository,
    private val pluginManager: PluginBridge,
    private val connectionPromptHelper: ConnectionsInteractor,
    private val pluginRepository: PluginRepository,
    private val today: PlatformDate
) : suspend (CoroutineScope) -> ConnectionsVO {
    /**
     * The lambda captures today, so items are built against the date given when this closure was
     * created, not the time access runs.
     */
    override suspend fun invoke(scope: CoroutineScope): ConnectionsVO = connectionsCache.access(
        LoadConnectionsLambda(preferences, repository, pluginManager, connectionPromptHelper, pluginRepository, today)
    )
}

private class LoadConnectionsLambda(private val preferences: PluginPreferences, private val repository: Repository, private val pluginManager: PluginBridge, private val connectionPromptHelper: ConnectionsInteractor, private val pluginRepository: PluginRepository, private val today: PlatformDate) : (ConnectionsCache) -> ConnectionsVO {
    override fun invoke(connectionsCache: ConnectionsCache): ConnectionsVO {
        // The saved preference decides the state passed to updateItems: true gives COLLAPSED, and
        // false gives EXPANDED.
        val collapsed = preferences.isConnectionsCollapsed
        connectionsCache.updateItems(
            loadConnectionItems(ManagedObjectContext(repository), pluginManager, connectionPromptHelper, preferences, pluginRepository, today),
            if (collapsed) ConnectionsCache.State.COLLAPSED else ConnectionsCache.State.EXPANDED
        )
        // Every field is read after updateItems, so the result shows the freshly stored items. The
        // expanded flag is true only when the cache holds EXPANDED.
        return ConnectionsVO(
            connectionsCache.getAllItems(),
            connectionsCache.state == ConnectionsCache.State.EXPANDED,
            connectionsCache.hasConnections(),
            connectionsCache.countPrompts(),
            connectionsCache.countWarnings()
        )
    }
}
