/*
 * Forwards the stored copy action to the presenter when stop() is called; start() does nothing.
 */
package ru.dalretra.android.viper.modules.budget

import ru.dalretra.android.support.Lifecycle2

class CopyConfirmListener(
    private val budgetView: BudgetView,
    private val action: BudgetCopyAction
) : Lifecycle2 {

    override fun start() {
    }

    override fun stop() {
        (budgetView.getPresenter() as BudgetPresenter).onCopyAction(action)
    }

}
