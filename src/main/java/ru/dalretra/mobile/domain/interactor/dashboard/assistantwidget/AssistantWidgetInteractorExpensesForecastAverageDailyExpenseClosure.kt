/*
 * Computes an average daily expense over the given past periods: each period's calculated amount
 * is summed and divided by their total day count.
 */
package ru.dalretra.mobile.domain.interactor.dashboard.assistantwidget

import app.dalretra.period.BasePeriod
import app.dalretra.util.Decimal
import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.MonthlyCalculator

internal class AssistantWidgetInteractorExpensesForecastAverageDailyExpenseClosure(
    private val interactor: AssistantWidgetInteractor,
    private val pastMonthsRest: List<BasePeriod>
) : suspend (CoroutineScope) -> Decimal {
    override suspend fun invoke(scope: CoroutineScope): Decimal {
        val analytics = AnalyticsUser(interactor.user)
        val calculator = MonthlyCalculator(analytics, interactor.settings)
        // Each period goes to the calculator alone, and first().second takes the amount from its
        // single result; periods of 30 and 31 days with 300 and 310 give 610 / 61 = 10.
        return pastMonthsRest.map { month ->
            month to calculator.calculate(listOf(month)).first().second
        }.fold(Decimal.ZERO) { acc, pair -> acc + pair.second } / Decimal(pastMonthsRest.sumBy { it.days })
    }
}
