/*
 * Turns a copy request into a confirmation dialog. A CopyConfirmListener carrying the same action
 * is handed to the dialog, so the chosen action reaches the presenter only through that listener.
 */
package ru.dalretra.android.viper.modules.budget

import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils

internal class BudgetViewOnCreateOnBindViewCopyListenerClosure2x1(private val budgetView: BudgetView) : (BudgetCopyAction) -> Unit {

    override fun invoke(action: BudgetCopyAction) {
        askCopyConfirmation(action)
    }

    private fun askCopyConfirmation(action: BudgetCopyAction) {
        // PLAN and FACT each pick their own question; this when is an expression over an enum, so
        // a new action fails to compile until it gets a message.
        val messageId = when (action) {
            BudgetCopyAction.PLAN -> R.string.budget_copyPlanQuestion
            BudgetCopyAction.FACT -> R.string.budget_copyFactQuestion
        }
        ZenUtils.showConfirmDialog(
            0,
            messageId,
            CopyConfirmListener(budgetView, action)
        )
    }

}
