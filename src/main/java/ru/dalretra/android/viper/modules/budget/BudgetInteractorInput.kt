/*
 * The operations the budget presenter calls on its interactor: loading budgets for months,
 * applying one edit, saving, building a transaction filter, and subscribing to change
 * notifications.
 */
package ru.dalretra.android.viper.modules.budget

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import ru.dalretra.mobile.domain.period.MonthPeriod as Month
import ru.dalretra.android.tableobjects.TransactionFilter
import ru.dalretra.android.viper.domain.budget.BudgetService.BudgetVO

/**
 * Протокол интерактора, который должен реализовывать интерактор модуля
 */
interface BudgetInteractorInput {
    fun fetchBudget(months: List<Month>): Observable<List<BudgetVO>>
    fun applyChangeInBudget(budget: BudgetVO, budgets: List<BudgetVO>, index: Int): Single<List<BudgetVO>>
    fun saveBudget(budgets: List<List<BudgetVO>>): Completable
    fun getFilterForBudget(budget: BudgetVO): Single<TransactionFilter>
    /**
     * Pairs with unregisterFromNotifications; while registered, the implementation may call
     * BudgetInteractorOutput.onDataChanged.
     */
    fun registerForNotifications()
    fun unregisterFromNotifications()
}
