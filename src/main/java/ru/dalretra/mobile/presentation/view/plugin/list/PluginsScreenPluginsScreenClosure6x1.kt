/*
 * Parameterless callback that calls close on the presenter's router.
 */
package ru.dalretra.mobile.presentation.view.plugin.list

import ru.dalretra.mobile.presentation.presenter.plugin.list.PluginListPresenter

internal class PluginsScreenPluginsScreenClosure6x1(
    private val receiver: PluginListPresenter,
) : () -> Unit {

    override fun invoke() {
        receiver.router.close()
    }
}
