/*
 * Handles a payee picked from the list by resolving its name and alias to a merchant, storing that
 * merchant and emitting a copy of the current view state.
 */
package ru.dalretra.mobile.presentation.presenter.transaction.edit.payee

import kotlinx.coroutines.CoroutineScope
import unnamed.Payee

internal class TransactionEditPayeeViewModelOnPayeeSelectedClosure1x1(
    private val viewModel: TransactionEditPayeeViewModel,
    private val payee: Payee,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            // A null resolve result falls back to no merchant, and the new-merchant flag from
            // resolve is dropped because a picked payee is emitted with isNewMerchant false.
            val (merchant, _) = payeeInteractor.resolve(payee.name, payee.alias) ?: (null to false)
            selectedMerchant = merchant
            events.tryEmit(viewState().value?.copy(selectedMerchant = merchant, isNewMerchant = false))
        }
    }
}
