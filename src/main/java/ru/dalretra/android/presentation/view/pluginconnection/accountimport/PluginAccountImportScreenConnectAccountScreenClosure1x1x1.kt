/*
 * Turns a no-argument call into a call of the stored onBackPressed callback.
 */
package ru.dalretra.android.presentation.view.pluginconnection.accountimport

internal class PluginAccountImportScreenConnectAccountScreenClosure1x1x1(
    private val onBackPressed: () -> Unit
) : Function0<Unit> {
    override operator fun invoke() = onBackPressed()
}
