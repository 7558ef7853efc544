/*
 * Composable animated-visibility content that renders a SummaryPeriodHeader for one entry of the
 * view state's headers. It turns header interactions into PlanSummaryEvent values sent to the
 * navigation handler. Day selection is read from a State, so a change to it recomposes this
 * content.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

internal class PlanSummaryScreenPlanSummaryScreenClosure1x4x1x1x1(
    private val state: PlanSummaryViewState,
    private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
    private val dirty: Int = 0,
    private val isDaySelectedState: State<Boolean>,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override operator fun invoke(scope: AnimatedVisibilityScope) {
        // The header shown is always the entry at 1, whatever the current mode.
        val chartHeader = state.headers.get(1)
        // Delegating with by reads isDaySelectedState.value here, which subscribes this composable
        // to its changes.
        val isDaySelected by isDaySelectedState
        // Keying remember on onNavigationEvent keeps the same lambda across recompositions until
        // the handler changes. This way SummaryPeriodHeader is not handed a new callback on every
        // pass.
        val onModeSelect = remember(onNavigationEvent) {
            { mode: PlanSummaryViewState.HeaderMode -> onNavigationEvent(PlanSummaryEvent.OnModeSwitch(mode)) }
        }
        val onShareClick = remember(onNavigationEvent) {
            { onNavigationEvent(PlanSummaryEvent.OnShareClick) }
        }
        val onPreviousPeriodClick = remember(onNavigationEvent) {
            { onNavigationEvent(PlanSummaryEvent.OnPreviousPeriodClick) }
        }
        SummaryPeriodHeader(
            header = chartHeader,
            isDaySelected = isDaySelected,
            onModeSwitch = onModeSelect,
            onBackArrowClick = onShareClick,
            onForwardArrowClick = onPreviousPeriodClick,
        )
    }
}
