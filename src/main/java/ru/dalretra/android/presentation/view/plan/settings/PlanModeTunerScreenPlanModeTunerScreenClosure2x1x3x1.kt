/*
 * Adapts a two-argument checked-change callback into an OnOptionCheckedChanged event that carries
 * both the option and its new checked flag. PlanModeTunerFragment reacts to that event by calling
 * viewModel.toggleSetting with the option alone.
 */
package ru.dalretra.android.presentation.view.plan.settings

import ru.dalretra.android.presentation.view.plan.settings.PlanSettingsViewEvent as PlanModeTunerNavigationEvent
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingVO

internal class PlanModeTunerScreenPlanModeTunerScreenClosure2x1x3x1(private val onNavigationEvent: (PlanModeTunerNavigationEvent) -> Unit) : (PlanSettingVO, Boolean) -> Unit {
    fun sendSettingChanged(option: PlanSettingVO, isChecked: Boolean) {
        onNavigationEvent(
            PlanModeTunerNavigationEvent.OnOptionCheckedChanged(
                option = option,
                checked = isChecked
            )
        )
    }

    override fun invoke(option: PlanSettingVO, isChecked: Boolean) {
        sendSettingChanged(option, isChecked)
    }
}
