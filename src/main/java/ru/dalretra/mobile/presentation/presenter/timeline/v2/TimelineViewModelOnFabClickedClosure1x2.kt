/*
 * Handles a floating-button press as a suspending block: it asks the menu interactor for the
 * current action mode and then either dispatches a menu action or opens the first timeline item.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.timeline.v2.model.TimelineMenuActionMode
import unnamed.TimelineAction
import unnamed.TimelineFilter
import unnamed.TimelineUiState

internal class TimelineViewModelOnFabClickedClosure1x2(
    private val viewModel: TimelineViewModel,
    private val state: TimelineUiState,
    private val timelineFilter: TimelineFilter,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (viewModel.menuInteractor.currentActionMode()) {
            TimelineMenuActionMode.MENU -> viewModel.dispatch(TimelineAction(6))
            // State and filter are fixed when the block is built, so the item comes from that
            // snapshot; an empty item list opens nothing.
            TimelineMenuActionMode.SCROLL_TO_FIRST_ITEM -> state.items.firstOrNull()?.let { item ->
                viewModel.openItem(item = item, timelineFilter = timelineFilter)
            }
        }
    }
}
