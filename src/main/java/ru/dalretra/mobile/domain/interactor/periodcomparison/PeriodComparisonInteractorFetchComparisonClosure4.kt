/*
 * Compares one period against a base period shifted by basePeriodOffset, limited to the given row
 * types. Each invoke builds an AnalyticsUser over the repository and passes both periods, the row
 * limit and both category flags to PeriodComparisonCalculator.calculateComparison. It also passes
 * the interactor's base filter, rowTypes and syncer, and returns the result untyped.
 */
package ru.dalretra.mobile.domain.interactor.periodcomparison

import app.dalretra.period.Period2
import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.CashbackDate
import unnamed.ComparisonRowType
import unnamed.ModelStore
import unnamed.PeriodComparisonCalculator

internal class PeriodComparisonInteractorFetchComparisonClosure4(
    private val basePeriodOffset: Int,
    private val maxNumberOfRows: Int,
    private val now: CashbackDate,
    private val repository: ModelStore,
    private val period: Period2,
    private val rowTypes: Set<ComparisonRowType>,
    private val interactor: PeriodComparisonInteractor,
    private val calculateChildCategories: Boolean,
    private val calculateDisappearedCategories: Boolean
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val analyticsUser = AnalyticsUser(repository)
        val basePeriod = period.shift(basePeriodOffset)
        // The shifted period goes in the first, base position and the unshifted period second.
        return PeriodComparisonCalculator.calculateComparison(
            basePeriod,
            period,
            now,
            analyticsUser,
            maxNumberOfRows,
            calculateChildCategories,
            calculateDisappearedCategories,
            interactor.baseFilter,
            rowTypes,
            interactor.syncer
        )
    }
}
