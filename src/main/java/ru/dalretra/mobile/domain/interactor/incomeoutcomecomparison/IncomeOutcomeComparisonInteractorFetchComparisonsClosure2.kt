/*
 * Loads comparisons for a list of periods in a single interactor call, passing a user built from
 * the store and the captured filter.
 */
package ru.dalretra.mobile.domain.interactor.incomeoutcomecomparison

import app.dalretra.period.Period
import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.Comparison
import unnamed.Filter
import unnamed.ModelStore

internal class IncomeOutcomeComparisonInteractorFetchComparisonsClosure2(
    private val repository: ModelStore,
    private val periods: List<Period>,
    private val interactor: IncomeOutcomeComparisonInteractor,
    private val filter: Filter
) : suspend (CoroutineScope) -> List<Comparison> {

    /**
     * Since periods are filtered before loading, the returned list can be shorter than periods, so
     * its indices need not line up with the input list.
     */
    override suspend fun invoke(scope: CoroutineScope): List<Comparison> {
        val user = AnalyticsUser(repository)
        // Periods that start in the future are skipped.
        return interactor.loadComparisons(periods.filter { it.startDate <= interactor.now }, user, filter)
    }
}
