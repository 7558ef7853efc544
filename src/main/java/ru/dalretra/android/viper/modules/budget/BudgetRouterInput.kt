/*
 * The navigation the budget module needs: showing a budget's transactions that match a given
 * filter, and opening a budget's settings.
 */
package ru.dalretra.android.viper.modules.budget

import ru.dalretra.android.tableobjects.TransactionFilter
import ru.dalretra.android.viper.domain.budget.BudgetService.BudgetVO

/**
 * Протокол роутера, который должен реализовывать роутер модуля
 */
interface BudgetRouterInput {
    fun showTransactionsForBudget(budget: BudgetVO, filter: TransactionFilter)
    fun showSettingsForBudget(budget: BudgetVO)
}
