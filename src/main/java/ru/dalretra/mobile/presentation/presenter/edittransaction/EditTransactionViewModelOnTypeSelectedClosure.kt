/*
 * Switches the transaction type. Selecting the type already shown does nothing. Otherwise the
 * mapped type goes to the interactor, and the reloaded state is applied with every refresh flag
 * set.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import unnamed.DebtDetails
import unnamed.TransactionFormState

internal class EditTransactionViewModelOnTypeSelectedClosure(
    private val type: EditTransactionViewState.TransactionType,
    private val viewModel: EditTransactionViewModel
) : suspend (TransactionFormState) -> Unit {

    override suspend fun invoke(state: TransactionFormState) {
        if (state.type == type) return
        val draft = viewModel.toDraft(state)
        // The direction is null unless the details are debt details, so mapType must accept a
        // missing direction.
        val debtDirection = (state.details as? DebtDetails)?.direction
        val typeDomain = viewModel.mapType(type, debtDirection)
        val updated = viewModel.interactor.changeType(draft, typeDomain)
        val newState = viewModel.loadState(updated, false)
        viewModel.applyViewState(
            viewState = newState,
            reloadOptions = true,
            refreshBudgetSection = true,
            recomputeBudget = true
        )
    }
}
