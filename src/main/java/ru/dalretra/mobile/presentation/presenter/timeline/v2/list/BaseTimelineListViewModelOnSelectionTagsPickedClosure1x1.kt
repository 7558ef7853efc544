/*
 * Assigns the picked tags to the current selection through the timeline list interactor, then
 * feeds the returned count into the view model's change-category aggregation.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.timeline.v2.TimelineListInteractor
import ru.dalretra.mobile.domain.service.timeline.aggregation.timeline.TimelineOperationsAggregation
import unnamed.TimelineState

internal class BaseTimelineListViewModelOnSelectionTagsPickedClosure1x1(
    private val viewModel: BaseTimelineListViewModel,
    private val state: TimelineState,
    private val tags: List<String>
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The cast throws ClassCastException if the view model holds any other interactor type.
        val count = (viewModel.interactor as TimelineListInteractor).assignTags(state.selection(), tags)
        viewModel.applyAggregation(TimelineOperationsAggregation.Action.CHANGE_CATEGORY, count)
    }
}
