/*
 * Reloads the payee list as a suspend block run in a coroutine scope. It searches through the view
 * model's interactor, builds sections that reflect the view model's selected ids, and publishes
 * the resulting view state.
 */
package ru.dalretra.mobile.presentation.presenter.payeepicker

import kotlinx.coroutines.CoroutineScope
import unnamed.PayeePickerViewModel
import unnamed.PayeePickerViewState

internal class PayeePickerViewModelFetchDataClosure1x1(
    private val force: Boolean,
    private val state: PayeePickerViewState?,
    private val viewModel: PayeePickerViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The query is kept only when the reload is not forced and a state exists; otherwise the
        // search runs with an empty query.
        val query = if (!force && state != null) state.query else ""
        val payees = viewModel.interactor.search(query)
        val sections = viewModel.toSections(payees, viewModel.selectedIds)
        // A forced reload or a missing state starts over with a fresh count and an empty query
        val newState = if (state != null && !force) {
            state.copy(sections = sections)
        } else {
            val count = viewModel.interactor.count()
            PayeePickerViewState(count, "", sections, null, null)
        }
        viewModel.updateViewState { newState }
    }
}
