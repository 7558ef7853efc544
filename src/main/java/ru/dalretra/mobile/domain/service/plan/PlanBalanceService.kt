/*
 * Feeds BalanceService from the budget service rather than loading data itself: accounts are the
 * values of the budget service's account map, and transactions come from a single date-range
 * fetch.
 */
package ru.dalretra.mobile.domain.service.plan

import range.DateRange
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.service.balance.BalanceService
import ru.dalretra.mobile.platform.PlatformDate

internal class PlanBalanceService(
    context: ManagedObjectContext,
    plannedTransactionsFilter: Set<String>?,
    now: PlatformDate,
    private val budgetService: BudgetServiceWithCache
) : BalanceService(context, plannedTransactionsFilter, now) {

    override fun loadAccounts() = budgetService.accounts.values.toList()

    /**
     * Only Transaction instances from the fetch are kept; elements of any other type are dropped.
     */
    override fun queryTransactions(dates: DateRange<PlatformDate>) =
        budgetService.fetchTransactions(listOf(dates)).filterIsInstance<Transaction>()
}
