/*
 * Renders the summary body inside an animated-visibility block by passing the state's Summary
 * content to SummaryContent and routing each of its click callbacks to onNavigationEvent. A header
 * click sends its section with the expanded flag inverted. A category row click is tagged with the
 * period of headers[1]. The remaining callbacks forward either their argument or a fixed event.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

/**
 * Every lambda below reads these vals as they were captured at construction, so a newer state
 * takes effect only through a new instance.
 */
internal class PlanSummaryScreenPlanSummaryScreenClosure1x4x1x4(
    private val state: PlanSummaryViewState,
    private val locale: Locale2,
    private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
    private val dirty: Int = 0,
) : @Composable (AnimatedVisibilityScope) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // This is a safe cast: for any other content variant, SummaryContent receives null instead
        // of a Summary.
        val content = state.content as? PlanSummaryViewState.Content.Summary
        SummaryContent(
            content = content,
            locale = locale,
            onSectionHeaderClick = { section ->
                onNavigationEvent(
                    PlanSummaryEvent.OnSwitchHeaderExpanded(
                        header = section,
                        expanded = !section.isExpanded,
                    )
                )
            },
            onCategoryRowClick = {
                onNavigationEvent(
                    PlanSummaryEvent.OnCategoryRowClick(
                        period = state.headers[1].period,
                        row = it,
                    )
                )
            },
            onAddToSectionClick = { onNavigationEvent(PlanSummaryEvent.OnAddToSectionClick(it)) },
            onChartLegendCloseClick = { onNavigationEvent(PlanSummaryEvent.OnRetryClick) },
            onConnectClick = { onNavigationEvent(PlanSummaryEvent.OnExportClick) },
            onBankConnectionCloseClick = { onNavigationEvent(PlanSummaryEvent.OnSearchClick) },
            onBalanceLeftoverClick = { onNavigationEvent(PlanSummaryEvent.OnAddFactClick) },
            onUnplannedRowClick = { onNavigationEvent(PlanSummaryEvent.OnUnplannedClick(it)) },
            onOpeningBalanceClick = { onNavigationEvent(PlanSummaryEvent.OnHelpClick) },
        )
    }
}
