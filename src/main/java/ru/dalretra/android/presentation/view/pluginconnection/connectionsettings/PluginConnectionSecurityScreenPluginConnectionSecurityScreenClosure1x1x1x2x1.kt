/*
 * Invoking this no-argument function always sends the Dismiss event to the stored onEvent
 * callback.
 */
package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings

internal class PluginConnectionSecurityScreenPluginConnectionSecurityScreenClosure1x1x1x2x1(
    private val onEvent: (PluginConnectionSecurityEvent) -> Unit
) : Function0<Unit> {
    override operator fun invoke() = onEvent(PluginConnectionSecurityEvent.Dismiss)
}
