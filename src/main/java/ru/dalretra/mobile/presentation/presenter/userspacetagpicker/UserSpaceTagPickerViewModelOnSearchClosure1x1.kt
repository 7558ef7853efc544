/*
 * Fetches tags matching the search string, maps them to rows and posts the given state with both
 * its query and rows replaced.
 */
package ru.dalretra.mobile.presentation.presenter.userspacetagpicker

import kotlinx.coroutines.CoroutineScope
import unnamed.UserSpaceTagPickerState
import unnamed.UserSpaceTagPickerViewModel

internal class UserSpaceTagPickerViewModelOnSearchClosure1x1(
    private val viewModel: UserSpaceTagPickerViewModel,
    private val searchString: String,
    private val state: UserSpaceTagPickerState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val newRowItems = viewModel.interactor.mapTags(viewModel.interactor.fetchTags(searchString))
        // Storing the query lets a later data fetch reuse it through state.query; count and result
        // stay unchanged.
        viewModel.postState { state.copy(query = searchString, tagRowItems = newRowItems) }
    }
}
