/*
 * Wraps a mode-selection callback so that each selected PlanMode becomes an OnPlanModeSwitched
 * event. The fragment's onEvent passes that mode straight to viewModel.setSelectedMode, with no
 * filtering here.
 */
package ru.dalretra.android.presentation.view.plan.settings

import ru.dalretra.android.presentation.view.plan.settings.PlanSettingsViewEvent as PlanModeTunerNavigationEvent
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanMode

internal class PlanModeTunerScreenPlanModeTunerScreenClosure2x1x1x1(private val onNavigationEvent: (PlanModeTunerNavigationEvent) -> Unit) : (PlanMode) -> Unit {
    fun sendModeSelected(mode: PlanMode) {
        onNavigationEvent(PlanModeTunerNavigationEvent.OnPlanModeSwitched(mode))
    }

    override fun invoke(mode: PlanMode) {
        sendModeSelected(mode)
    }
}
