/*
 * Suspend function object that collects the ids of the current user's own accounts that count
 * toward balance, and reports whether any operation on them happened before the first expenses
 * period starts. The returned pair holds that id set and the flag.
 */
package ru.dalretra.mobile.domain.interactor.balancetrendreport

import app.dalretra.period.Period
import kotlinx.coroutines.CoroutineScope
import unnamed.AccountLookup
import unnamed.AnalyticsUser
import unnamed.CashbackDate
import unnamed.OperationDates

internal class BalanceTrendReportInteractorCalculateReserveTimeClosure2(
    private val interactor: BalanceTrendReportInteractor,
    private val expensesPeriods: List<Period>
) : suspend (CoroutineScope) -> Pair<Set<String>, Boolean> {

    override suspend fun invoke(scope: CoroutineScope): Pair<Set<String>, Boolean> {
        val context = AnalyticsUser(manager = interactor.manager)
        val userId = context.currentUser().id
        val balancePeriodFirstDate = CashbackDate()
        // Keeps only accounts owned by the current user and included in balance; the map keys
        // become the returned id set.
        val accountsIds = AccountLookup.fetchById(context)
            .filter { it.value.isOwnedBy(userId) && it.value.isInBalance() }
            .keys
        // With no operation date the flag is false and expensesPeriods is not read; otherwise
        // expensesPeriods must be non-empty, since first() throws on an empty list.
        val earliestOperationDate = OperationDates.firstOperationDate(context, accountsIds = accountsIds)
        // The reserve can only be estimated when operations exist before the first expenses period
        return accountsIds to (earliestOperationDate?.let { it < expensesPeriods.first().start() } ?: false)
    }
}
