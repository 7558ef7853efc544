/*
 * A no-argument function object that, on each call, passes
 * PluginConnectionFailure.ServerError.INSTANCE to the stored navigation callback.
 */
package ru.dalretra.mobile.presentation.view.pluginconnection.failure

internal class PluginConnectionFailureScreenPluginConnectionFailureScreenClosure1x1x3x1(
    private val onNavigationEvent: (PluginConnectionFailure) -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigationEvent(PluginConnectionFailure.ServerError.INSTANCE)
    }
}
