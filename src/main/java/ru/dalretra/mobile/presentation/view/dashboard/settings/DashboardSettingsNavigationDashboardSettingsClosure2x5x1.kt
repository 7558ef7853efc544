/*
 * Runs after the widget set changes: it sets a localized notice on the view model, then pushes a
 * rebuilt state.
 */
package ru.dalretra.mobile.presentation.view.dashboard.settings

import ru.dalretra.mobile.infrastructure.resources.StringResources
import ru.dalretra.mobile.presentation.presenter.dashboard.settings.DashboardSettingsViewModel
import unnamed.EffectScope

/**
 * Показывает сообщение об изменении виджетов и публикует новое состояние.
 */
internal class DashboardSettingsNavigationDashboardSettingsClosure2x5x1(
    private val viewModel: DashboardSettingsViewModel,
) : suspend (EffectScope) -> Unit {
    override suspend fun invoke(scope: EffectScope) {
        val resources = viewModel.resources
        // The resources are cast to StringResources, and any other type throws ClassCastException.
        viewModel.message = (resources as StringResources)
            .getString("dashboardSettings_messageWidgetsChanged")
        // buildState runs after message is set, so the emitted state includes the notice; tryEmit
        // does not suspend.
        viewModel.state.tryEmit(viewModel.buildState())
    }
}
