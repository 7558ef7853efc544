/*
 * Runs as a suspend block on a coroutine scope and asks the view model's interactor, cast to
 * TimelineListInteractor, to load the previous timeline page.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.timeline.v2.TimelineListInteractor

internal class BaseTimelineListViewModelOnTimelinePreviousPageRequestedClosure(
    private val viewModel: BaseTimelineListViewModel
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        (viewModel.interactor as TimelineListInteractor).loadPreviousPage()
    }
}
