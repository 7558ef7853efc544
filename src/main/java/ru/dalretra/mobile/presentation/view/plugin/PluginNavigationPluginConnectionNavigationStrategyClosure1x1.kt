/*
 * Navigates the router to the plugin connection screen, passing ErrorHandler2(17) as the second
 * argument.
 */
package ru.dalretra.mobile.presentation.view.plugin

import unnamed.ErrorHandler2
import unnamed.PluginScreen
import unnamed.RouterNavigator

internal class PluginNavigationPluginConnectionNavigationStrategyClosure1x1(
    private val receiver: RouterNavigator,
) : () -> Unit by {
    receiver.navigateTo(PluginScreen.CONNECTION, ErrorHandler2(17))
}
