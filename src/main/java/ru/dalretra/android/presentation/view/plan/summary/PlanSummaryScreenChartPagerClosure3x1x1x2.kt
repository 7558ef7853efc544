/*
 * Draws the day chart header from optional day details, formatting the total incomes and expenses
 * with the given locale.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import ru.dalretra.mobile.platform.Locale2 as Locale
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

internal class PlanSummaryScreenChartPagerClosure3x1x1x2(
    private val dayDetails: PlanSummaryViewState.Content.DayDetails?,
    private val locale: Locale,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(visibilityScope: AnimatedVisibilityScope) {
        dayDetailsContent(
            animatedVisibilityScope = visibilityScope,
        )
    }

    @Composable
    fun dayDetailsContent(
        animatedVisibilityScope: AnimatedVisibilityScope,
    ) {
        // If dayDetails or either total is null, orEmpty turns the result into an empty string, so
        // the header still draws with blank amounts.
        DayChartHeader(
            income = dayDetails?.totalIncomes?.format(locale = locale).orEmpty(),
            outcome = dayDetails?.totalExpenses?.format(locale = locale).orEmpty(),
        )
    }
}
