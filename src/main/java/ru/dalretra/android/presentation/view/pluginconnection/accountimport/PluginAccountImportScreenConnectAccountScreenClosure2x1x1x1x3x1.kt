/*
 * Forwards each clicked account id unchanged to onAccountClick, which also accepts null.
 */
package ru.dalretra.android.presentation.view.pluginconnection.accountimport

internal class PluginAccountImportScreenConnectAccountScreenClosure2x1x1x1x3x1(
    private val onAccountClick: (String?) -> Unit
) : Function1<String, Unit> {
    override operator fun invoke(accountId: String) = onAccountClick(accountId)
}
