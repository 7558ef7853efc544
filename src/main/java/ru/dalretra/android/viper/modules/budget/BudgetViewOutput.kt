package ru.dalretra.android.viper.modules.budget

import mvp.Presenter
import ru.dalretra.android.viper.domain.budget.BudgetService.BudgetVO

/**
 * Протокол презентера, который должен реализовывать презентер модуля
 */
interface BudgetViewOutput : Presenter {
    fun onBack()
    fun onBudgetEdited(index: Int, position: Int, budget: BudgetVO)
    /**
     * newName is the raw title entered and may be null.
     */
    fun onBudgetRenamed(index: Int, position: Int, budget: BudgetVO, newName: String?)
    fun onBudgetSaved(index: Int, position: Int, budget: BudgetVO)
    fun onCopyAction(value: BudgetCopyAction)
    fun onPeriodChanged(index: Int)
    fun onRetry()
    fun setCopyEnabled(value: Boolean)
    fun setEditMode(value: Boolean)
    fun setRefreshing(value: Boolean)
    fun onError()
}
