/*
 * Reloads the timeline from TimelineDate.START, then emits a scroll-to-top event that carries the
 * animated flag.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list

import kotlinx.coroutines.CoroutineScope
import unnamed.ScrollToTopEvent
import unnamed.TimelineDate

internal class BaseTimelineListViewModelOnScrollToTopRequestedClosure(
    private val viewModel: BaseTimelineListViewModel,
    private val animated: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // load suspends first, so the scroll event goes out only after loading from the start has
        // finished.
        viewModel.timelineInteractor.load(TimelineDate.START)
        viewModel.scrollToTopFlow.tryEmit(ScrollToTopEvent(animated))
    }
}
