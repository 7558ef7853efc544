package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

internal class PlanSummaryScreenPlanSummaryScreenClosure1x4x1x4(
    private val state: PlanSummaryViewState,
    private val locale: Locale2,
    private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
    private val dirty: Int = 0,
) : @Composable (AnimatedVisibilityScope) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // A non-Summary content, loading or error for instance, becomes null here rather than
        // failing the cast.
        val content = state.content as? PlanSummaryViewState.Content.Summary
        summaryContent(
            state = content,
            locale = locale,
            onToggleItem = { section ->
                onNavigationEvent(
                    PlanSummaryEvent.OnSwitchHeaderExpanded(
                        section = section,
                        isExpanded = !section.isExpanded,
                    )
                )
            },
            onItemClick = {
                onNavigationEvent(
                    PlanSummaryEvent.OnCategoryRowClick(
                        period = state.headers[1].period,
                        item = it,
                    )
                )
            },
            onAddToSection = { onNavigationEvent(PlanSummaryEvent.OnAddToSectionClick(it)) },
            onAddClick = { onNavigationEvent(PlanSummaryEvent.OnRetryClick) },
            onSettingsClick = { onNavigationEvent(PlanSummaryEvent.OnExportClick) },
            onCloseClick = { onNavigationEvent(PlanSummaryEvent.OnSearchClick) },
            onEditClick = { onNavigationEvent(PlanSummaryEvent.OnAddFactClick) },
            onSwitchChanged = { onNavigationEvent(PlanSummaryEvent.OnUnplannedClick(it)) },
            onDismiss = { onNavigationEvent(PlanSummaryEvent.OnHelpClick) },
        )
    }
}
