/*
 * Draws the plan summary chart header as a composable that takes an animated-visibility scope.
 * invoke passes the scope to headerContent. That method reads the header's mode, picks either the
 * income or the expense figures, and formats them with the given locale. It also wires the total
 * and plan-residue taps to plan summary events. The click lambdas are remembered with the callback
 * as their key, so they stay the same objects across recompositions until the callback changes.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.mobile.platform.Locale2 as Locale
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

internal class PlanSummaryScreenChartPagerClosure3x1x1x1(
    private val header: PlanSummaryViewState.Header,
    private val locale: Locale,
    private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
    private val dirty: Int = 0,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(visibilityScope: AnimatedVisibilityScope) {
        headerContent(
            animatedVisibilityScope = visibilityScope,
        )
    }

    /**
     * Chart header.
     */
    @Composable
    fun headerContent(
        animatedVisibilityScope: AnimatedVisibilityScope,
    ) {
        // Only INCOMES shows income totals; every other mode falls into the expense branch, so a
        // new mode shows expenses unless it gets its own case here.
        when (header.mode) {
            PlanSummaryViewState.HeaderMode.INCOMES -> {
                // A null planResidueIncomes stays null after the safe call, so the residue slot
                // gets no text; both taps send events flagged isIncome = true.
                ChartHeader(
                    factTitle = stringResource(R.string.planSummary_totalFactExpensesCaption),
                    fact = header.totalIncomes.format(locale = locale),
                    residue = header.planResidueIncomes?.format(locale = locale),
                    factColor = ZenColor.primary,
                    residueColor = ZenColor.Accents.green(),
                    onTotalClick = remember(onNavigationEvent) {
                        { onNavigationEvent(PlanSummaryEvent.OnTotalClick(isIncome = true)) }
                    },
                    onPlanResidueClick = remember(onNavigationEvent) {
                        { onNavigationEvent(PlanSummaryEvent.OnPlanResidueClick(isIncome = true)) }
                    },
                )
            }
            else -> {
                // Mirrors the income branch but uses expense totals, hover and teal colors, and
                // isIncome = false in both tap events.
                ChartHeader(
                    factTitle = stringResource(R.string.planSummary_totalFactExpensesCaption),
                    fact = header.totalExpenses.format(locale = locale),
                    residue = header.planResidueExpenses?.format(locale = locale),
                    factColor = ZenColor.hover(),
                    residueColor = ZenColor.Accents.teal(),
                    onTotalClick = remember(onNavigationEvent) {
                        { onNavigationEvent(PlanSummaryEvent.OnTotalClick(isIncome = false)) }
                    },
                    onPlanResidueClick = remember(onNavigationEvent) {
                        { onNavigationEvent(PlanSummaryEvent.OnPlanResidueClick(isIncome = false)) }
                    },
                )
            }
        }
    }
}
