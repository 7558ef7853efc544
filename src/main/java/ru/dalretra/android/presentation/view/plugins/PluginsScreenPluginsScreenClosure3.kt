/*
 * Stateless singleton callback that accepts a PluginVO and does nothing with it.
 */
package ru.dalretra.android.presentation.view.plugins

import ru.dalretra.mobile.domain.interactor.plugins.PluginVO

internal object PluginsScreenPluginsScreenClosure3 : Function1<PluginVO, Unit> {
    override fun invoke(it: PluginVO) {
    }
}
