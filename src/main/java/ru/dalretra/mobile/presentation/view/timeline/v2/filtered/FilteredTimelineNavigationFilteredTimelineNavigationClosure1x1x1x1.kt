/*
 * Pushes the items of each filtered timeline state it receives into a captured list view model, as
 * a suspend callback.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.filtered

import unnamed.FilteredTimelineState
import unnamed.TimelineListViewModel

internal class FilteredTimelineNavigationFilteredTimelineNavigationClosure1x1x1x1(
    private val listViewModel: TimelineListViewModel
) : suspend (FilteredTimelineState) -> Unit {
    override suspend fun invoke(state: FilteredTimelineState) {
        // Only the items are read, and the rest of the state is ignored.
        listViewModel.setItems(state.items)
    }
}
