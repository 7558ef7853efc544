/*
 * Callback that chooses a router action for a plugin string.
 */
package ru.dalretra.mobile.presentation.view.plugin.list

import ru.dalretra.mobile.presentation.presenter.plugin.list.PluginListPresenter

internal class PluginsScreenPluginsScreenClosure4x1(
    private val receiver: PluginListPresenter,
) : (String) -> Unit {

    override fun invoke(p1: String) {
        // The state is read at call time, so a toggle of isPickMode changes later clicks without
        // rebuilding this callback.
        if (receiver.state.value.isPickMode) {
            receiver.router.pickPlugin(p1)
        } else {
            receiver.router.openPlugin(p1)
        }
    }
}
