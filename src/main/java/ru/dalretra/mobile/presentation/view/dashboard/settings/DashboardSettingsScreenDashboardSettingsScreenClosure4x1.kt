/*
 * Clears the settings message that is shown and emits a rebuilt state.
 */
package ru.dalretra.mobile.presentation.view.dashboard.settings

import ru.dalretra.mobile.presentation.presenter.dashboard.settings.DashboardSettingsViewModel

internal data class DashboardSettingsScreenDashboardSettingsScreenClosure4x1(
    private val receiver: DashboardSettingsViewModel,
) : () -> Unit {
    override fun invoke() {
        // buildState must see the null message, or the emitted state would still hold the notice.
        receiver.message = null
        receiver.state.tryEmit(receiver.buildState())
    }
}
