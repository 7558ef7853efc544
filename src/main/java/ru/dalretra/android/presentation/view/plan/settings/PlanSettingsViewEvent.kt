/*
 * User actions raised by the settings view: two payload-free clicks, a mode switch carrying the
 * chosen PlanMode, and an option toggle carrying the option with its checked state.
 */
package ru.dalretra.android.presentation.view.plan.settings

import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingVO
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanMode

sealed interface PlanSettingsViewEvent {
    object OnCloseClick : PlanSettingsViewEvent

    object OnInfoClick : PlanSettingsViewEvent

    data class OnPlanModeSwitched(
        val mode: PlanMode,
    ) : PlanSettingsViewEvent

    data class OnOptionCheckedChanged(
        val option: PlanSettingVO,
        val checked: Boolean,
    ) : PlanSettingsViewEvent
}
