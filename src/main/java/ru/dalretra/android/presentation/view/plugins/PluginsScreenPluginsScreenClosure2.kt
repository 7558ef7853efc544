/*
 * Stateless singleton callback that accepts a possibly null string and ignores it.
 */
package ru.dalretra.android.presentation.view.plugins

internal object PluginsScreenPluginsScreenClosure2 : Function1<String?, Unit> {
    override fun invoke(it: String?) {
    }
}
