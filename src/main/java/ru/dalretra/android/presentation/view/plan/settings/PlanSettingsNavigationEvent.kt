/*
 * Navigation requests the settings screen passes to its host. The two objects carry nothing, and
 * the two data classes carry the flag or value row that was touched.
 */
package ru.dalretra.android.presentation.view.plan.settings

import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanSettingsViewState

sealed interface PlanSettingsNavigationEvent {

    object NavigateToPlanSettingsHelp : PlanSettingsNavigationEvent

    object NavigateBack : PlanSettingsNavigationEvent

    data class OnFlagSettingSwitch(val setting: PlanSettingsViewState.SettingRow.Flag) :
        PlanSettingsNavigationEvent

    data class OnValueSettingClick(val setting: PlanSettingsViewState.SettingRow.Value) :
        PlanSettingsNavigationEvent
}
