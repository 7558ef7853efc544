/*
 * Loads connection items and hands them to a ConnectionsCache, then reads the cache back into a
 * ConnectionsVO. The cache computes the update batch from the new data first. Its items, expanded
 * state, active-connection flag, prompt count and warning count are read only after that, so they
 * see the cache as computeChanges left it.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import tableview.UpdateBatch
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.interactor.accounts.model.ConnectionsCache
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.domain.plugin.PluginPreferences
import ru.dalretra.mobile.platform.PlatformDate

internal class UpdateConnectionsBlock(
    private val repository: Repository,
    private val pluginManager: PluginBridge,
    private val connectionPromptHelper: ConnectionsInteractor,
    private val preferences: PluginPreferences,
    private val pluginRepository: PluginRepository,
    private val today: PlatformDate
) : (ConnectionsCache) -> Pair<ConnectionsVO, UpdateBatch> {
    override fun invoke(cache: ConnectionsCache) = refreshConnections(cache)

    fun refreshConnections(cache: ConnectionsCache): Pair<ConnectionsVO, UpdateBatch> {
        val batch = cache.computeChanges(
            newData = loadConnectionItems(
                context = ManagedObjectContext(repository),
                bridge = pluginManager,
                connectionsInteractor = connectionPromptHelper,
                pluginPreferences = preferences,
                repository = pluginRepository,
                date = today
            )
        )
        val vo = ConnectionsVO(
            connections = cache.getAllItems(),
            isExpanded = (cache.state == ConnectionsCache.State.EXPANDED),
            hasActiveConnections = cache.hasConnections(),
            promptsCount = cache.countPrompts(),
            warningsCount = cache.countWarnings()
        )
        return vo to batch
    }
}
