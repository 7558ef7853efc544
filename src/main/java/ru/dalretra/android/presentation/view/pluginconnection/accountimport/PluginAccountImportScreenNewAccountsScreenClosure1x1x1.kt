/*
 * Wraps onBackClick as a Function0, so invoking it runs that callback.
 */
package ru.dalretra.android.presentation.view.pluginconnection.accountimport

internal class PluginAccountImportScreenNewAccountsScreenClosure1x1x1(
    private val onBackClick: () -> Unit
) : Function0<Unit> {
    override operator fun invoke() = onBackClick()
}
