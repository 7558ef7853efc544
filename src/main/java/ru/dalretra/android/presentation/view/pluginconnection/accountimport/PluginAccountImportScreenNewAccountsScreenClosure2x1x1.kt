/*
 * Wraps onConnectClick as a Function0, so invoking it runs that callback.
 */
package ru.dalretra.android.presentation.view.pluginconnection.accountimport

internal class PluginAccountImportScreenNewAccountsScreenClosure2x1x1(
    private val onConnectClick: () -> Unit
) : Function0<Unit> {
    override operator fun invoke() = onConnectClick()
}
