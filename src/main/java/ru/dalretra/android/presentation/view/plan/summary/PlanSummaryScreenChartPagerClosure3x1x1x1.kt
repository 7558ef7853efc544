package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.mobile.platform.Locale2 as Locale
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

/**
 * Header content for the chart pager, switching its amounts, colors and click events on the header
 * mode.
 */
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
        // Only INCOMES shows the income figures. Every other mode falls through to the expense
        // figures.
        when (header.mode) {
            PlanSummaryViewState.HeaderMode.INCOMES -> {
                PlanSummaryAmountRow(
                    title = stringResource(R.string.planSummary_totalFactExpensesCaption),
                    totalAmount = header.totalIncomes.format(locale = locale),
                    planResidueAmount = header.planResidueIncomes?.format(locale = locale),
                    totalAmountColor = ZenColor.primary(),
                    planResidueAmountColor = ZenColor.Accents.green()(),
                    onTotalClick = remember(onNavigationEvent) {
                        { onNavigationEvent(PlanSummaryEvent.OnTotalClick(incomes = true)) }
                    },
                    onPlanResidueClick = remember(onNavigationEvent) {
                        { onNavigationEvent(PlanSummaryEvent.OnPlanResidueClick(incomes = true)) }
                    },
                )
            }
            else -> {
                // The expense branch uses the same row and title as the income branch. It differs
                // only in amounts, colors and the incomes = false flag.
                PlanSummaryAmountRow(
                    title = stringResource(R.string.planSummary_totalFactExpensesCaption),
                    totalAmount = header.totalExpenses.format(locale = locale),
                    planResidueAmount = header.planResidueExpenses?.format(locale = locale),
                    totalAmountColor = ZenColor.hover(),
                    planResidueAmountColor = ZenColor.Accents.teal()(),
                    onTotalClick = remember(onNavigationEvent) {
                        { onNavigationEvent(PlanSummaryEvent.OnTotalClick(incomes = false)) }
                    },
                    onPlanResidueClick = remember(onNavigationEvent) {
                        { onNavigationEvent(PlanSummaryEvent.OnPlanResidueClick(incomes = false)) }
                    },
                )
            }
        }
    }
}
