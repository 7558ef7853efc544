package ru.dalretra.mobile.domain.interactor.budget

import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.balance.BalanceService
import ru.dalretra.mobile.domain.service.budget.BudgetService
import ru.dalretra.mobile.platform.Decimal

/**
 * The balance of the user's own in-balance accounts in the user's currency: today's first, then
 * the one the month started with.
 */
internal fun BudgetService.balances(month: MonthPeriod): Pair<Decimal, Decimal> {
    val accountIds = accounts.values.filter { it.isInBalance && it.matchesUserId(user.id) }.map { it.id }.toSet()
    val balanceService = BalanceService(context, accountIds, today)
    fun total(date: ru.dalretra.mobile.platform.PlatformDate) =
        balanceService.getBalances(date).fold(Decimal.zero) { sum, balance -> sum + balance.balanceInMainCurrency }
    return Pair(total(today), total(month.startDate))
}
