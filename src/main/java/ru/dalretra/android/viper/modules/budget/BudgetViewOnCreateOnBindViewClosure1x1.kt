/*
 * Forwards a saved budget to the presenter, pairing the row position fixed at construction with
 * the section position passed on each call.
 */
package ru.dalretra.android.viper.modules.budget

import ru.dalretra.android.viper.domain.budget.BudgetService

internal class BudgetViewOnCreateOnBindViewClosure1x1(
    private val budgetView: BudgetView,
    private val position: Int
) : (BudgetService.BudgetVO, Int) -> Unit {

    override fun invoke(budget: BudgetService.BudgetVO, sectionPosition: Int) {
        (budgetView.getPresenter() as BudgetPresenter).onBudgetSaved(position, sectionPosition, budget)
    }

}
