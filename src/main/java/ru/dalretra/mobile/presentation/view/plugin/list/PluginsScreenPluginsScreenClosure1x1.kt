/*
 * Callback that passes a plugin string unchanged to the presenter's onPluginClick handler.
 */
package ru.dalretra.mobile.presentation.view.plugin.list

import ru.dalretra.mobile.presentation.presenter.plugin.list.PluginListPresenter

internal class PluginsScreenPluginsScreenClosure1x1(
    private val receiver: PluginListPresenter,
) : (String) -> Unit {

    override fun invoke(p1: String) {
        receiver.onPluginClick(p1)
    }
}
