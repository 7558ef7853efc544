package ru.dalretra.mobile.domain.service.plan

import range.DateRange
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.service.balance.BalanceService
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Balance service that takes budget operations and date-range operations from the shared budget
 * cache, not from the context.
 */
internal class PlanBalanceService(
    context: ManagedObjectContext,
    plannedTransactionsFilter: Set<String>?,
    now: PlatformDate,
    private val budgetService: BudgetServiceWithCache
) : BalanceService(context, plannedTransactionsFilter, now) {

    override fun getBudgetOperations() = budgetService.products.toList()

    @Suppress("ForbiddenMethodCall")
    override fun getOperationsForDates(dates: DateRange) =
        budgetService.getOperations(listOf(dates))
}
