/*
 * Wraps onSkipClick as a Function0, so invoking it runs that callback.
 */
package ru.dalretra.android.presentation.view.pluginconnection.accountimport

internal class PluginAccountImportScreenConnectAccountScreenClosure2x1x2x1x2x1(
    private val onSkipClick: () -> Unit
) : Function0<Unit> {
    override operator fun invoke() = onSkipClick()
}
