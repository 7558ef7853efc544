/*
 * Builds and shows an edit popup anchored on the tapped button. Entry labels come from the
 * captured budget's fixed and visible flags, and the chosen entry index goes to a
 * ToggleBudgetFlagAction bound to the same budget, row and section.
 */
package ru.dalretra.android.viper.modules.budget

import android.view.View
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.viper.domain.budget.BudgetService
import ru.dalretra.android.viper.modules.budget.holders.EditPopupHolder

internal class ShowEditPopupAction(
    private val budget: BudgetService.BudgetVO,
    private val button: View,
    private val budgetView: BudgetView,
    private val position: Int,
    private val index: Int
) : (BudgetService.BudgetVO) -> Unit {

    override fun invoke(it: BudgetService.BudgetVO) {
        showEditPopup(it)
    }

    private fun showEditPopup(it: BudgetService.BudgetVO?) {
        val fixString =
            if (budget.isFixed) ZenUtils.getString(R.string.budget_unlock) else ZenUtils.getString(R.string.budget_lock)
        val actions: Array<String> =
            when (budget.type) {
                BudgetService.BudgetVO.BudgetType.totalIncome,
                BudgetService.BudgetVO.BudgetType.totalOutcome -> arrayOf(fixString)
                else -> {
                    val visibleString =
                        if (budget.isVisible) ZenUtils.getString(R.string.budget_disable) else ZenUtils.getString(
                            R.string.budget_enable
                        )
                    arrayOf(fixString, visibleString)
                }

            }
        // Example: a fixed, visible non-total budget yields unlock then disable; picking entry 1
        // clears isVisible.
        val holder = EditPopupHolder(actions, ToggleBudgetFlagAction(budget, budgetView, position, index))
        ZenUtils.showPopupWindow(button, holder)
    }

}
