package ru.dalretra.mobile.presentation.presenter.plan.settings

data class PlanModeTunerViewState(
    val mode: PlanMode,
    val settings: List<SettingsSection>
) {
    /**
     * Unlike PlanSettingsViewState.SettingsSection, each section here carries a title and reuses
     * the same row types.
     */
    data class SettingsSection(
        val title: String,
        val rows: List<PlanSettingsViewState.SettingRow>
    )
}
