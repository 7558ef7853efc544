/*
 * Applies a scanned QR code to the form. The draft built from the current state goes through the
 * interactor with the code, the result is reloaded into a view state, and that state is pushed
 * back with options, budget section and budget all refreshed.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import unnamed.TransactionFormState

internal class EditTransactionViewModelOnQrScannedClosure(
    private val viewModel: EditTransactionViewModel,
    private val qrCode: String
) : suspend (TransactionFormState) -> Unit {

    override suspend fun invoke(state: TransactionFormState) {
        val interactor = viewModel.interactor
        val updated = interactor.applyQrCode(viewModel.toDraft(state), qrCode)
        val newState = viewModel.loadState(updated, false)
        viewModel.applyViewState(
            viewState = newState,
            reloadOptions = true,
            refreshBudgetSection = true,
            recomputeBudget = true
        )
    }
}
