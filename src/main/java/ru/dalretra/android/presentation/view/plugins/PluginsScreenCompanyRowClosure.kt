/*
 * Stateless singleton callback that takes no argument and does nothing when invoked.
 */
package ru.dalretra.android.presentation.view.plugins

internal object PluginsScreenCompanyRowClosure : Function0<Unit> {
    override fun invoke() {
    }
}
