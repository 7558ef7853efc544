/*
 * Asks timelineInteractor to load the list using the filter held in state.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list.main

internal suspend fun TimelineMainListViewModel.loadList(state: MainListState) {
    timelineInteractor.loadList(
        listFilter = state.filter
    )
}
