/*
 * Lazy-list content builder that emits one item per entry of uiState.settings and renders each
 * through Section. It hands Section click handlers that turn a touched row into a navigation
 * event.
 */
package ru.dalretra.android.presentation.view.plan.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanSettingsViewState

internal class PlanSettingsScreenPlanSettingsScreenClosure2x1x2(
    private val uiState: PlanSettingsViewState,
    private val onNavigationEvent: (PlanSettingsNavigationEvent) -> Unit,
    private val dirty: Int,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val sections = uiState.settings
        // An empty settings list emits no items. Each item remembers its lambdas keyed on
        // onNavigationEvent, so recomposition reuses them until the handler instance changes.
        scope.items(sections) { section ->
            val valueClick = remember(onNavigationEvent) {
                { valueSetting: PlanSettingsViewState.SettingRow.Value ->
                    onNavigationEvent(
                        PlanSettingsNavigationEvent.OnValueSettingClick(valueSetting),
                    )
                }
            }
            // Flag rows become OnFlagSettingSwitch and value rows become OnValueSettingClick, both
            // sent through the same handler.
            val flagClick = remember(onNavigationEvent) {
                { flagSetting: PlanSettingsViewState.SettingRow.Flag ->
                    onNavigationEvent(
                        PlanSettingsNavigationEvent.OnFlagSettingSwitch(flagSetting),
                    )
                }
            }
            Section(section, valueClick, flagClick)
        }
    }
}
