/*
 * Coroutine body that hands completion a Failure wrapping ScrapeErrors.toFailure's result for the
 * error, plugin id and manager's stateMapper, with the flag set to true.
 */
package ru.dalretra.android.infrastructure.plugin

import kotlinx.coroutines.CoroutineScope
import unnamed.Failure
import unnamed.ScrapeErrors

internal class PluginManagerImplScrapeOnCompletedClosure4x1x1(
    private val completion: (Any) -> Unit,
    private val error: Throwable,
    private val pluginId: String,
    private val manager: PluginManagerImpl
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        completion.invoke(
            Failure(
                ScrapeErrors.toFailure(error, pluginId, manager.stateMapper, true)
            )
        )
    }
}
