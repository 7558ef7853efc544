/*
 * Routes a tap on a budget item by whether a button view came with it. With a button, an edit
 * popup is armed and the presenter is asked to edit; without one, the presenter gets
 * onBudgetRenamed with null as its last argument.
 */
package ru.dalretra.android.viper.modules.budget

import android.view.View
import ru.dalretra.android.viper.domain.budget.BudgetService

internal class BudgetViewOnCreateOnBindViewListenerClosure2x1(
    private val budgetView: BudgetView,
    private val position: Int
) : (BudgetService.BudgetVO, Int, View?) -> Unit {

    override fun invoke(budget: BudgetService.BudgetVO, sectionPosition: Int, button: View?) {
        onBudgetItemTap(budget, sectionPosition, button)
    }

    private fun onBudgetItemTap(budget: BudgetService.BudgetVO, sectionPosition: Int, button: View?) {
        // The popup action is stored before onBudgetEdited runs, so it is already in place if the
        // budget comes back during that call.
        if (button != null) {
            // the popup is shown once the presenter delivers the budget back
            budgetView.monthClickListener =
                ShowEditPopupAction(budget, button, budgetView, position, sectionPosition)
            (budgetView.getPresenter() as BudgetPresenter).onBudgetEdited(position, sectionPosition, budget)
        } else {
            (budgetView.getPresenter() as BudgetPresenter).onBudgetRenamed(position, sectionPosition, budget, null)
        }
    }

}
