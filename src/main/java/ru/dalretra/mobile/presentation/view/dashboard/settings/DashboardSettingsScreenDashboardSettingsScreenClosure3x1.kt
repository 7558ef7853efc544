/*
 * Dismiss handler for the settings dialog that clears pendingDialog and then republishes the
 * state.
 */
package ru.dalretra.mobile.presentation.view.dashboard.settings

import ru.dalretra.mobile.presentation.presenter.dashboard.settings.DashboardSettingsViewModel

internal data class DashboardSettingsScreenDashboardSettingsScreenClosure3x1(
    private val receiver: DashboardSettingsViewModel,
) : () -> Unit {
    override fun invoke() {
        // Cleared before buildState, so the new state no longer carries the dialog.
        receiver.pendingDialog = null
        receiver.state.tryEmit(receiver.buildState())
    }
}
