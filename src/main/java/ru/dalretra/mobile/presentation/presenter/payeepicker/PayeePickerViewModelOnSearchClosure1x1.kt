/*
 * Searches for the typed string and publishes the captured state with that query and fresh
 * sections, which are marked using the view model's current selected ids.
 */
package ru.dalretra.mobile.presentation.presenter.payeepicker

import kotlinx.coroutines.CoroutineScope
import unnamed.PayeePickerViewModel
import unnamed.PayeePickerViewState

internal class PayeePickerViewModelOnSearchClosure1x1(
    private val viewModel: PayeePickerViewModel,
    private val searchString: String,
    private val state: PayeePickerViewState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val payees = viewModel.interactor.search(searchString)
        val sections = viewModel.toSections(payees, viewModel.selectedIds)
        viewModel.updateViewState { state.copy(query = searchString, sections = sections) }
    }
}
