/*
 * Builds the CalculationFilter for a comparison. It wraps the interactor's repository in an
 * AnalyticsUser and maps its accounts. It then passes them with the base filter, rowTypes and
 * syncer to PeriodComparisonCalculator.createFilter, the same call the averaged comparison makes.
 */
package ru.dalretra.mobile.domain.interactor.periodcomparison

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsMapper
import unnamed.AnalyticsUser
import unnamed.CalculationFilter
import unnamed.CashbackDate
import unnamed.ComparisonRowType
import unnamed.PeriodComparisonCalculator

internal class PeriodComparisonInteractorGetFilterClosure2(
    private val interactor: PeriodComparisonInteractor,
    private val rowTypes: Set<ComparisonRowType>?
) : suspend (CoroutineScope) -> CalculationFilter? {

    override suspend fun invoke(scope: CoroutineScope): CalculationFilter? {
        val analyticsUser = AnalyticsUser(interactor.repository)
        val now = CashbackDate()
        val accounts = AnalyticsMapper.mapAccounts(analyticsUser)
        return PeriodComparisonCalculator.createFilter(
            interactor.baseFilter,
            rowTypes,
            accounts,
            analyticsUser,
            interactor.syncer
        )
    }
}
