/*
 * Turns query changes from queryHolder into search results and hands them to execute as a list
 * update.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list.search

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import ru.dalretra.mobile.presentation.presenter.timeline.v2.list.ListUpdateAction

internal suspend fun TimelineSearchViewModel.subscribeToSearchQueries() {
    queryHolder.flow
        .map { it.query }
        .distinctUntilChanged()
        .collectLatest(this::handleSearchQuery)
}

private suspend fun TimelineSearchViewModel.handleSearchQuery(query: String) {
    // A blank query, such as spaces only, clears the list without searching.
    val list = if (query.isBlank()) {
        emptyList()
    } else {
        searchInteractor.search(query)
    }
    execute(ListUpdateAction(list))
}
