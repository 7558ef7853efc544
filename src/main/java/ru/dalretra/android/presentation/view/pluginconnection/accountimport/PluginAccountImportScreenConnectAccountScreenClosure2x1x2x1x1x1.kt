/*
 * Wraps onLinkClick as a Function0, so invoking it runs that callback.
 */
package ru.dalretra.android.presentation.view.pluginconnection.accountimport

internal class PluginAccountImportScreenConnectAccountScreenClosure2x1x2x1x1x1(
    private val onLinkClick: () -> Unit
) : Function0<Unit> {
    override operator fun invoke() = onLinkClick()
}
