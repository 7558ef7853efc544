/*
 * Finds the earliest operation date among the accounts the interactor's current selection resolves
 * to, falling back to interactor.defaultStartDate when no date is found.
 */
package ru.dalretra.mobile.domain.interactor.balancetrendreport

import kotlinx.coroutines.CoroutineScope
import unnamed.AccountScope
import unnamed.AnalyticsUser
import unnamed.CashbackDate
import unnamed.OperationDates

internal class BalanceTrendReportInteractorFetchAdditionalPeriodFiltersFirstOperationDateClosure2x1(
    private val interactor: BalanceTrendReportInteractor
) : suspend (CoroutineScope) -> CashbackDate? {

    override suspend fun invoke(scope: CoroutineScope): CashbackDate? {
        val context = AnalyticsUser(manager = interactor.manager)
        // The selection's account ids are passed through AccountScope with the flag false before
        // filtering operations by them.
        val accounts = AccountScope.resolveAccountIds(
            context,
            interactor.accountSelection.resolve(context).accountIds,
            false
        )
        // Null is returned only when both the lookup and defaultStartDate are null.
        return OperationDates.firstOperationDate(context, accountsIds = accounts) ?: interactor.defaultStartDate
    }
}
