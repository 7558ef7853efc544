/*
 * Handles the save click. It resolves the typed query to a merchant when the query differs from
 * the selected merchant's name, then validates the selection and emits the view state with the
 * resolved newness flag.
 */
package ru.dalretra.mobile.presentation.presenter.transaction.edit.payee

import kotlinx.coroutines.CoroutineScope

internal class TransactionEditPayeeViewModelOnSaveClickedClosure1x1(
    private val viewModel: TransactionEditPayeeViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            // Name is null when the query matches the selection. For example, query "Cafe" after
            // picking "Cafe" skips resolve, so isNew stays false.
            val name = query.value.takeIf { it != selectedMerchant?.name }
            var isNew = false
            if (name != null) {
                val (merchant, isNew1) = payeeInteractor.resolve(name, null) ?: (null to false)
                selectedMerchant = merchant
                isNew = isNew1
            }
            // Only an explicit false stops the save, so a null result from isValid still emits.
            if (isValid(selectedMerchant?.name) == false) return
            events.tryEmit(viewState().value?.copy(selectedMerchant = selectedMerchant, isNewMerchant = isNew))
        }
    }
}
