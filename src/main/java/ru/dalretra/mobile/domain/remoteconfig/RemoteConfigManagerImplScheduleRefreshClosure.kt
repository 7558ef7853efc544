/*
 * Refreshes the remote config cache if needed and, only when the result reports an update, posts a
 * log-sending event on the manager's event bus.
 */
package ru.dalretra.mobile.domain.remoteconfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.RefreshResult
import unnamed.SendPluginLogIntents

internal class RemoteConfigManagerImplScheduleRefreshClosure(
    private val timeout: Long,
    private val manager: RemoteConfigManagerImpl
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result: RefreshResult = manager.refreshCacheIfNeeded(timeout)
        if (result.updated) {
            // Notify listeners that the config was refreshed
            manager.coroutineScope.launch {
                manager.eventBus.post(SendPluginLogIntents())
            }
        }
    }
}
