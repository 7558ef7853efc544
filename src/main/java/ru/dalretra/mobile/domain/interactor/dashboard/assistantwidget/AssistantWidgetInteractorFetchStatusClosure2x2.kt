/*
 * Fetches the assistant widget's status data: income totals for each of the previous monthsToShow
 * months, plus MonthlyCalculator results for the current month and those same months. Both
 * calculations share one AnalyticsUser and MonthlyCalculator built from the interactor, and the
 * result pairs incomes with stats.
 */
package ru.dalretra.mobile.domain.interactor.dashboard.assistantwidget

import app.dalretra.period.BasePeriod
import app.dalretra.period.Period
import app.dalretra.util.Decimal
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.report.ReportFilter.Type
import unnamed.AnalyticsUser
import unnamed.MonthlyCalculator
import unnamed.ReportCalculator

internal class AssistantWidgetInteractorFetchStatusClosure2x2(
    private val interactor: AssistantWidgetInteractor,
    private val currentMonth: Period
) : suspend (CoroutineScope) -> Pair<List<Pair<BasePeriod, Decimal>>, List<Pair<BasePeriod, Decimal>>> {
    override suspend fun invoke(scope: CoroutineScope): Pair<List<Pair<BasePeriod, Decimal>>, List<Pair<BasePeriod, Decimal>>> {
        val analytics = AnalyticsUser(interactor.user)
        val calculator = MonthlyCalculator(analytics, interactor.settings)
        // Previous months, oldest first
        val months =
            (interactor.monthsToShow downTo 1)
                .map { shift -> currentMonth.shift(-shift) }
        // With monthsToShow 3, months is current-3, current-2, current-1, so months.last() is the
        // previous month; monthsToShow below 1 leaves months empty and last() throws. Indexing
        // assumes results come back in months order.
        val incomes = ReportCalculator(calculator.analytics, calculator.dataSource, months.last(), Type.INCOME, 16)
            .calculate(months)
            .mapIndexed { index, item -> months[index] to item.amount }
        // currentMonth is placed ahead of the oldest-first months.
        val stats = calculator.calculate(listOf(currentMonth) + months)
        return incomes to stats
    }
}
