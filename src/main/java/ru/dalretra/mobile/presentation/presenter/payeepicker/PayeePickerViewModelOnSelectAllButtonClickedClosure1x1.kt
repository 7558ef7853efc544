/*
 * Handles the select-all button. It gathers the id of every row in the captured state's sections,
 * then selects or deselects them all in the interactor, depending on the button state. Finally it
 * publishes a refreshed title and selected sections.
 */
package ru.dalretra.mobile.presentation.presenter.payeepicker

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.payeepicker.`PayeePickerViewState$SelectAllButtonState` as SelectAllButtonState
import unnamed.PayeePickerViewModel
import unnamed.PayeePickerViewState
import unnamed.ThePayeeAutoCompleteMerchant

internal class PayeePickerViewModelOnSelectAllButtonClickedClosure1x1(
    private val viewModel: PayeePickerViewModel,
    private val state: PayeePickerViewState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Ids are gathered section by section in display order, and an id that appears in two
        // sections is added twice.
        val payees = mutableListOf<ThePayeeAutoCompleteMerchant>().apply {
            state.sections.forEach { section ->
                addAll(section.rows.map { it.id })
            }
        }
        // Any button state other than SELECT_ALL_FOUND deselects the gathered ids.
        if (state.selectAllState == SelectAllButtonState.SELECT_ALL_FOUND) {
            viewModel.interactor.selectAll(payees)
        } else {
            viewModel.interactor.deselectAll(payees)
        }
        // This read comes after the bulk change, so the title reflects the new selection.
        val title = viewModel.interactor.count()
        val selectedSections = viewModel.interactor.filterSelected(state.sections)
        viewModel.updateViewState {
            state.copy(title = title, selectedSections = selectedSections)
        }
    }
}
