/*
 * Opens the account picker for one side of a transfer and marks the choice as required. Forms
 * whose details are not transfer details do nothing.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import unnamed.TransactionFormState
import unnamed.TransferDetails

internal class EditTransactionViewModelShowTransferAccountPickerClosure(
    private val viewModel: EditTransactionViewModel,
    private val isIncome: Boolean
) : suspend (TransactionFormState) -> Unit {

    override suspend fun invoke(state: TransactionFormState) {
        val details = state.details as? TransferDetails ?: return
        // The same flag picks the preselected account, income or outcome, and tells the picker
        // which side is being chosen.
        val accountId = if (isIncome) details.incomeAccount.id else details.outcomeAccount.id
        viewModel.navigatorHolder.pickAccount(
            selectedAccountId = accountId,
            isRequired = true,
            isIncome = isIncome
        )
    }
}
