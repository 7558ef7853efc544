/*
 * Stateless singleton callback that accepts a non-null string and ignores it.
 */
package ru.dalretra.android.presentation.view.plugins

internal object PluginsScreenPluginsScreenClosure : Function1<String, Unit> {
    override fun invoke(it: String) {
    }
}
