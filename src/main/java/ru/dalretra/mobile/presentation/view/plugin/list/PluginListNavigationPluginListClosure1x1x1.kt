/*
 * Suspending effect callback that ignores its effect scope and only calls close on the presenter's
 * router, ending the plugin list flow.
 */
package ru.dalretra.mobile.presentation.view.plugin.list

import ru.dalretra.mobile.presentation.presenter.plugin.list.PluginListPresenter
import unnamed.EffectScope

internal class PluginListNavigationPluginListClosure1x1x1(
    private val viewModel: PluginListPresenter,
) : suspend (EffectScope) -> Unit {

    override suspend fun invoke(scope: EffectScope) {
        viewModel.router.close()
    }
}
