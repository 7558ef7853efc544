/*
 * Flips one flag on the shared budget object in place, then reports it to the presenter through
 * onBudgetRenamed with the original row and section. Example: index 1 on a hidden budget sets
 * isVisible to true.
 */
package ru.dalretra.android.viper.modules.budget

import ru.dalretra.android.viper.domain.budget.BudgetService

internal class ToggleBudgetFlagAction(
    private val budget: BudgetService.BudgetVO,
    private val budgetView: BudgetView,
    private val position: Int,
    private val index: Int
) : (Int) -> Unit {

    override fun invoke(flagIndex: Int) {
        toggleBudgetFlag(flagIndex)
    }

    private fun toggleBudgetFlag(flagIndex: Int) {
        // the first popup entry toggles "fixed", any other toggles "visible"
        if (flagIndex == 0) {
            budget.isFixed = !budget.isFixed
        } else {
            budget.isVisible = !budget.isVisible
        }
        (budgetView.getPresenter() as BudgetPresenter).onBudgetRenamed(position, index, budget, null)
    }

}
