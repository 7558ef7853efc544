/*
 * Gives a lazy list the content type for an index by applying contentType to the company at
 * items[i].
 */
package ru.dalretra.android.presentation.view.plugins

import ru.dalretra.mobile.domain.interactor.plugins.NotYetSupportedCompanyVO as Company

class PluginsScreenPluginsScreenInvokeLambdaInlinedItemsDefaultClosure8x1x1x3x3(
    private val contentType: (Company) -> Any?,
    private val items: List<Company>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
