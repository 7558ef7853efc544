/*
 * Holds what the plan settings screen shows: a title, the plan mode and sections of rows.
 */
package ru.dalretra.mobile.presentation.presenter.plan.settings

data class PlanSettingsViewState(
    val title: String,
    val planMode: PlanMode,
    val settings: List<SettingsSection>
) {
    data class SettingsSection(val rows: List<SettingRow>)

    /**
     * Because the interface is sealed, a when over rows only has to cover Value (text) and Flag
     * (on/off).
     */
    sealed interface SettingRow {

        data class Value(
            val id: String,
            val caption: String,
            val value: String
        ) : SettingRow

        data class Flag(
            val id: String,
            val caption: String,
            val description: String?,
            val value: Boolean
        ) : SettingRow
    }
}
