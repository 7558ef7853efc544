/*
 * Refreshes the remote config cache if needed and gives up once the given timeout passes.
 */
package ru.dalretra.mobile.domain.remoteconfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import unnamed.RefreshResult

internal class RemoteConfigManagerImplRefreshNowRefreshResultClosure(
    private val timeout: Long,
    private val manager: RemoteConfigManagerImpl
) : suspend (CoroutineScope) -> RefreshResult? {

    override suspend fun invoke(scope: CoroutineScope): RefreshResult? {
        // The same timeout both bounds this wait and goes to the refresh, and when it runs out the
        // result is null rather than an exception.
        return withTimeoutOrNull(timeout) {
            manager.refreshCacheIfNeeded(timeout)
        }
    }
}
