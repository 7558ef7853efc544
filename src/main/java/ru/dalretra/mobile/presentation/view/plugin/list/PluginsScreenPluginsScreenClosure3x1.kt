/*
 * Callback that takes a whole PluginInfo but hands only its id to the router's openPluginInfo.
 */
package ru.dalretra.mobile.presentation.view.plugin.list

import ru.dalretra.mobile.presentation.presenter.plugin.list.PluginListPresenter
import unnamed.PluginInfo

internal class PluginsScreenPluginsScreenClosure3x1(
    private val receiver: PluginListPresenter,
) : (PluginInfo) -> Unit {

    override fun invoke(p1: PluginInfo) {
        receiver.router.openPluginInfo(p1.id)
    }
}
