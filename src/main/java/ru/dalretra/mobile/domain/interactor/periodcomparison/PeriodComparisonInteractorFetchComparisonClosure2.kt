/*
 * Compares one period against a base period shifted from it. Each invoke wraps the repository in
 * an AnalyticsUser, derives the base period, and passes both periods to
 * PeriodComparisonCalculator.calculateComparison. It also passes the row limit, both category
 * flags and the interactor's base filter and syncer, and returns the result untyped.
 */
package ru.dalretra.mobile.domain.interactor.periodcomparison

import app.dalretra.period.Period2
import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.CashbackDate
import unnamed.ModelStore
import unnamed.PeriodComparisonCalculator

internal class PeriodComparisonInteractorFetchComparisonClosure2(
    private val repository: ModelStore,
    private val period: Period2,
    private val basePeriodOffset: Int,
    private val now: CashbackDate,
    private val maxNumberOfRows: Int,
    private val calculateChildCategories: Boolean,
    private val calculateDisappearedCategories: Boolean,
    private val interactor: PeriodComparisonInteractor
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val analyticsUser = AnalyticsUser(repository)
        val basePeriod = period.shift(basePeriodOffset)
        // The row-type argument is null here, where the variant holding rowTypes passes its set.
        return PeriodComparisonCalculator.calculateComparison(
            basePeriod,
            period,
            now,
            analyticsUser,
            maxNumberOfRows,
            calculateChildCategories,
            calculateDisappearedCategories,
            interactor.baseFilter,
            null,
            interactor.syncer
        )
    }
}
