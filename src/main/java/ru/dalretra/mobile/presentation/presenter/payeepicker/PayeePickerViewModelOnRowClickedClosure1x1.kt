/*
 * Handles a tap on a payee row: toggles that payee in the interactor, then publishes the captured
 * state with a new title and selected sections.
 */
package ru.dalretra.mobile.presentation.presenter.payeepicker

import kotlinx.coroutines.CoroutineScope
import unnamed.PayeePickerViewModel
import unnamed.PayeePickerViewState
import unnamed.ThePayeeAutoCompleteMerchant

internal class PayeePickerViewModelOnRowClickedClosure1x1(
    private val viewModel: PayeePickerViewModel,
    private val id: ThePayeeAutoCompleteMerchant,
    private val state: PayeePickerViewState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The toggle runs first, so the count and filterSelected below already reflect the new
        // selection.
        viewModel.interactor.toggle(id)
        val title = viewModel.interactor.count()
        val selected = viewModel.interactor.filterSelected(state.sections)

        viewModel.updateViewState { state.copy(title = title, selectedSections = selected) }
    }
}
