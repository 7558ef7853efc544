/*
 * Computes one income/outcome comparison for a single period, clipped so it never runs past the
 * captured current date. The closure builds a user from the store, wraps the trimmed period in a
 * one-element list for the interactor, and returns the sole result.
 */
package ru.dalretra.mobile.domain.interactor.incomeoutcomecomparison

import app.dalretra.period.Period
import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.CashbackDate
import unnamed.Comparison
import unnamed.Filter
import unnamed.ModelStore

internal class IncomeOutcomeComparisonInteractorFetchComparisonClosure2(
    private val repository: ModelStore,
    private val period: Period,
    private val now: CashbackDate,
    private val interactor: IncomeOutcomeComparisonInteractor,
    private val filter: Filter
) : suspend (CoroutineScope) -> Comparison {

    override suspend fun invoke(scope: CoroutineScope): Comparison {
        val user = AnalyticsUser(repository)
        val startDate = period.startDate
        // The period ends on the day before the next one starts, but no later than now.
        val endDate = minOf(period.next(1).startDate.addDays(-1), now)
        val periodToFetch = Period(
            startDate = startDate,
            days = endDate.daysSince(startDate) + 1
        )
        // first() throws NoSuchElementException if the interactor returns an empty list.
        return interactor.loadComparisons(listOf(periodToFetch), user, filter).first()
    }
}
