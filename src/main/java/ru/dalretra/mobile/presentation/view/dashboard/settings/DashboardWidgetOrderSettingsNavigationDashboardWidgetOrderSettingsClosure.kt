/*
 * Callback that opens the widget order settings target through the navigator and passes
 * NavigationOptions(7) as the navigation options.
 */
package ru.dalretra.mobile.presentation.view.dashboard.settings

import unnamed.NavigationOptions
import unnamed.NavigationTargets
import unnamed.Navigator

internal data class DashboardWidgetOrderSettingsNavigationDashboardWidgetOrderSettingsClosure(
    private val receiver: Navigator,
) : () -> Unit {
    override fun invoke() {
        receiver.navigate(NavigationTargets.widgetOrderSettings, NavigationOptions(7))
    }
}
