/*
 * Pairs a plan mode with titled sections, each holding the plan setting entries listed under it.
 */
package ru.dalretra.mobile.presentation.presenter.plan.settings

import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingVO

data class PlanModeTunerViewState(
    val mode: PlanMode,
    val sections: List<SettingsSection>
) {
    data class SettingsSection(
        val title: String,
        val settings: List<PlanSettingVO>
    )
}
