/*
 * Captures the repository, plugin bridge, connections interactor, plugin preferences, plugin
 * repository and a date. When called, it runs an UpdateConnectionsBlock through the connections
 * cache's access call. It returns the connections view object and the update batch that the block
 * produces.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import tableview.UpdateBatch
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.interactor.accounts.model.ConnectionsCache
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.domain.plugin.PluginPreferences
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.PlatformDate

// Refreshes the connections inside the isolated connections cache.
internal class AccountListInteractorUpdateConnectionsClosure2x1(
    private val connectionsCache: IsolateState<ConnectionsCache>,
    private val repository: Repository,
    private val pluginManager: PluginBridge,
    private val connectionPromptHelper: ConnectionsInteractor,
    private val preferences: PluginPreferences,
    private val pluginRepository: PluginRepository,
    private val today: PlatformDate
) : suspend (CoroutineScope) -> Pair<ConnectionsVO, UpdateBatch> {
    /**
     * Each call builds a new block, so connection items are loaded again every time this closure
     * runs. The date stays fixed at the value captured when the closure was built.
     */
    override suspend fun invoke(scope: CoroutineScope): Pair<ConnectionsVO, UpdateBatch> = connectionsCache.access(
        UpdateConnectionsBlock(
            repository = repository,
            pluginManager = pluginManager,
            connectionPromptHelper = connectionPromptHelper,
            preferences = preferences,
            pluginRepository = pluginRepository,
            today = today
        )
    )
}
