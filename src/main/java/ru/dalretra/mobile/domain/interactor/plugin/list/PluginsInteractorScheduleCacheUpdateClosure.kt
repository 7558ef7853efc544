/*
 * Compares the plugin list loaded with true against the one loaded with false, both on the
 * interactor's context holder. When they differ, it makes the presenter's state flow notify its
 * collectors again. Nothing happens if the lists are equal or no presenter is set.
 */
package ru.dalretra.mobile.domain.interactor.plugin.list

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class PluginsInteractorScheduleCacheUpdateClosure(
    private val interactor: PluginsInteractor
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val pluginRepository = interactor.pluginRepository
        val isChanged = withContext(interactor.contextHolder) {
            val cached = pluginRepository.loadPlugins(true)
            // The lists are compared with equals, not by identity.
            pluginRepository.loadPlugins(false) != cached
        }
        if (isChanged) {
            val presenter = interactor.presenter
            presenter?.let {
                // Re-emit the current value so that collectors reload
                it.stateFlow.value.let { state ->
                    it.stateFlow.value = null
                    // Writing null first makes the restore a real change, since a state flow skips
                    // a write equal to its current value.
                    it.stateFlow.value = state
                }
            }
        }
    }
}
