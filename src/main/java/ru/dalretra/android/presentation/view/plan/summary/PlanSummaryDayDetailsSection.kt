/*
 * Renders the day-details section of the plan summary inside an animated-visibility block, turning
 * each user action into a PlanSummaryEvent passed to onNavigationEvent. The handlers are built
 * once for each onNavigationEvent and handed to DayDetailsContent together with the state's
 * content and the locale.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO
import ru.dalretra.mobile.domain.interactor.plan.summary.FactOperationVO
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanOperationRow
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

    internal class PlanSummaryScreenPlanSummaryScreenClosure1x4x1x6(
        private val state: PlanSummaryViewState,
        private val locale: Locale2,
        private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
        private val dirty: Int = 0,
    ) : @Composable (AnimatedVisibilityScope) -> Unit {
        @Composable
        override fun invoke(
            animatedVisibilityScope: AnimatedVisibilityScope,
        ) {
            // Keying remember on onNavigationEvent keeps these handlers the same instances across
            // recompositions and rebuilds them only when a new callback arrives.
            val showEntryDetailsAction =
                remember(onNavigationEvent) { PlanSummaryScreenPlanSummaryScreenClosure1x4x1x6x1x1(onNavigationEvent) }
            // The cast throws ClassCastException if a row that is not a FactOperationVO reaches
            // this handler.
            val onFactOperationClick = remember(onNavigationEvent) {
                { operation: PlanOperationRow ->
                    onNavigationEvent(PlanSummaryEvent.OnFactOperationClick(operation as FactOperationVO))
                }
            }
            val onAddPlanClick =
                remember(onNavigationEvent) {
                    {
                        onNavigationEvent(
                            PlanSummaryEvent.OnAddPlanClick,
                        )
                    }
                }
            val onFilterClick =
                remember(onNavigationEvent) {
                    {
                        onNavigationEvent(
                            PlanSummaryEvent.OnFilterClick,
                        )
                    }
                }
            val onCalendarClick =
                remember(onNavigationEvent) {
                    {
                        onNavigationEvent(
                            PlanSummaryEvent.OnCalendarClick,
                        )
                    }
                }

            // as? yields null when the content is any other variant, so DayDetailsContent receives
            // null instead of a crash; plan rows are cast to PlannedOperationVO before they reach
            // showEntryDetailsAction, so a row of another type throws there.
            DayDetailsContent(
                content = state.content as? PlanSummaryViewState.Content.DayDetails,
                locale = locale,
                onPlanOperationClick = { showEntryDetailsAction(it as PlannedOperationVO) },
                onFactOperationClick = onFactOperationClick,
                onAddPlanClick = onAddPlanClick,
                onCloseFreeMoneyBlockClick = onFilterClick,
                onDayBalanceClick = onCalendarClick,
            )
        }
    }
