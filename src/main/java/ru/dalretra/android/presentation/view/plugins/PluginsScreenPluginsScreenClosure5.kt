/*
 * Stateless singleton callback that takes no argument and does nothing when invoked.
 */
package ru.dalretra.android.presentation.view.plugins

internal object PluginsScreenPluginsScreenClosure5 : Function0<Unit> {
    override fun invoke() {
    }
}
