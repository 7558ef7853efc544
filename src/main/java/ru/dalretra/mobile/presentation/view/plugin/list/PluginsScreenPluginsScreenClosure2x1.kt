/*
 * Callback that passes the given plugin string straight to the presenter's router to open that
 * plugin.
 */
package ru.dalretra.mobile.presentation.view.plugin.list

import ru.dalretra.mobile.presentation.presenter.plugin.list.PluginListPresenter

internal class PluginsScreenPluginsScreenClosure2x1(
    private val receiver: PluginListPresenter,
) : (String) -> Unit {

    override fun invoke(p1: String) {
        receiver.router.openPlugin(p1)
    }
}
