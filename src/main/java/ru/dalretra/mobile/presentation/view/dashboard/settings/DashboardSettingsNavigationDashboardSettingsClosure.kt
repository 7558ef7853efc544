/*
 * Callback that opens the settings target through the navigator and passes NavigationOptions(2) as
 * the navigation options.
 */
package ru.dalretra.mobile.presentation.view.dashboard.settings

import unnamed.NavigationOptions
import unnamed.NavigationTargets
import unnamed.Navigator

internal data class DashboardSettingsNavigationDashboardSettingsClosure(
    private val receiver: Navigator,
) : () -> Unit {
    override fun invoke() {
        receiver.navigate(NavigationTargets.settings, NavigationOptions(2))
    }
}
