/*
 * Posts a copy of the given state whose result holds a list of the interactor's selected tag ids,
 * taken at the moment the closure runs.
 */
package ru.dalretra.mobile.presentation.presenter.userspacetagpicker

import kotlinx.coroutines.CoroutineScope
import unnamed.RefreshResult
import unnamed.UserSpaceTagPickerState
import unnamed.UserSpaceTagPickerViewModel

internal class UserSpaceTagPickerViewModelOnProceedClickedClosure1x1(
    private val viewModel: UserSpaceTagPickerViewModel,
    private val state: UserSpaceTagPickerState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = RefreshResult(
            tagIds = viewModel.interactor.selectedTagIds.toList()
        )
        // Only result changes; query, rows and count stay as they were captured in state.
        viewModel.postState { state.copy(result = result) }
    }
}
