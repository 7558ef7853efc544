/*
 * Gives a lazy list the content type for an index by applying contentType to the plugin at
 * items[i].
 */
package ru.dalretra.android.presentation.view.plugins

import ru.dalretra.mobile.domain.interactor.plugins.PluginVO

class PluginsScreenPluginsScreenInvokeLambdaInlinedItemsDefaultClosure8x1x1x1x3(
    private val contentType: (PluginVO) -> Any?,
    private val items: List<PluginVO>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
