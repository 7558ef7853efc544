/*
 * Opens the account picker on the account of the current main field and sets income mode from the
 * field's kind. External accounts are never offered.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

internal class EditTransactionViewModelOnAccountClickedClosure(
    private val viewModel: EditTransactionViewModel
) : suspend (EditTransactionViewState) -> Unit {

    override suspend fun invoke(state: EditTransactionViewState) {
        val accountId: String
        val isIncome: Boolean
        val mainField = state.mainField
        when (mainField) {
            is Transaction -> {
                accountId = mainField.account.localId
                // For a transaction, income mode follows the state's type rather than the field
                // itself.
                isIncome = state.type == EditTransactionViewState.TransactionType.INCOME
            }
            is Debt -> {
                accountId = mainField.account.localId
                // For a debt, income mode means direction DEBT; a transfer always opens in expense
                // mode.
                isIncome = mainField.direction == EditTransactionViewState.DebtDirection.DEBT
            }
            is Transfer -> {
                accountId = mainField.account.localId
                isIncome = false
            }
        }
        viewModel.accountPicker().show(currentlyChosenAccountId = accountId, isExternalEnabled = false, isIncomeMode = isIncome)
    }
}
