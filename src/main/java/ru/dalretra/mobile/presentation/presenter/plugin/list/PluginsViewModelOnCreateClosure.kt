/*
 * Adapts the presenter's _view into a flow and collects it with a PluginListCollector, which
 * receives the presenter and the manual-adding flag, inside the coroutine that invokes this
 * function object.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.list

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.platform.Flows

internal class PluginsViewModelOnCreateClosure(
    private val presenter: PluginListPresenter,
    private val isManualAddingEnabled: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Flows.asFlow(presenter._view)
            .collect(
                PluginListCollector(
                    presenter,
                    isManualAddingEnabled
                )
            )
    }
}
