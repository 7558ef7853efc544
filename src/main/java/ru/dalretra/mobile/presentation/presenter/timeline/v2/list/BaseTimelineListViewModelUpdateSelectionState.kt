/*
 * Cancels any running job, then launches a new one in scope to aggregate the given selection.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list

import kotlinx.coroutines.launch

internal fun BaseTimelineListViewModel.updateSelectionState(state: SelectionState) {
    val selection = state.selection
    job?.cancel()
    job = scope.launch {
        updateSelectionAggregation(selection)
    }
}
