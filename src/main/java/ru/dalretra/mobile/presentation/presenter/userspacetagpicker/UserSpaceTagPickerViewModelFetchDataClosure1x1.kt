/*
 * Loads tags for the stored query, turns them into row items and posts the resulting picker state
 * through the view model; state is null on a first load, and then the query falls back to an empty
 * string.
 */
package ru.dalretra.mobile.presentation.presenter.userspacetagpicker

import kotlinx.coroutines.CoroutineScope
import unnamed.UserSpaceTagPickerRowItem
import unnamed.UserSpaceTagPickerState
import unnamed.UserSpaceTagPickerViewModel

internal class UserSpaceTagPickerViewModelFetchDataClosure1x1(
    private val viewModel: UserSpaceTagPickerViewModel,
    private val state: UserSpaceTagPickerState?,
    private val force: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val tagRowItems = viewModel.interactor.mapTags(viewModel.interactor.fetchTags(state?.query ?: ""))
        // Without a previous state, two extra rows follow the tags
        val extendedItems = if (state == null) {
            tagRowItems + listOf(UserSpaceTagPickerRowItem(1), UserSpaceTagPickerRowItem(2))
        } else {
            tagRowItems
        }

        // A fresh state clears any result and recounts the selected tags, while without force an
        // existing state keeps its query, count and result, and only its rows change.
        val newState = if (state == null || force) {
            UserSpaceTagPickerState(
                tagsCount = viewModel.interactor.selectedTagIds.size,
                query = state?.query ?: "",
                tagRowItems = extendedItems,
                result = null
            )
        } else {
            state.copy(
                tagRowItems = extendedItems
            )
        }

        viewModel.postState { newState }
    }
}
