/*
 * Handles a FAB tap by opening one item from the timeline items in the captured view state, and
 * the timeline menu's action mode decides which one.
 */
package ru.dalretra.mobile.presentation.presenter.accountdetails

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.timeline.v2.model.TimelineMenuActionMode

internal class AccountDetailsViewModelOnFabClickedClosure1x2(
    private val state: AccountDetailsViewState,
    private val viewModel: AccountDetailsViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Which timeline item the FAB opens depends on the current menu action mode
        when (viewModel.timelineMenuInteractor.getActionMode()) {
            // With items [a, b, c], KEY mode opens c, the last item; an empty list posts
            // TimelineEmpty instead.
            TimelineMenuActionMode.KEY -> state.items.lastOrNull()?.let {
                viewModel.openTimelineItem(it)
            } ?: viewModel.postAction(AccountDetailsAction.TimelineEmpty)
            // With the same items, POPUP mode opens a, the first item; an empty list does nothing
            // and posts no action.
            TimelineMenuActionMode.POPUP -> state.items.firstOrNull()?.let {
                viewModel.openTimelineItem(it)
            }
        }
    }
}
