/*
 * Captures a list state and an item index, so that a coroutine can later scroll that list to that
 * index.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.component.filter

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.mobile.compose.ComposeHelpers

internal class TimelineFiltersRowTimelineFiltersRowClosure1x1x1x2x1x1x1(
    private val listState: LazyListState,
    private val index: Int
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope parameter is unused, and both inputs come from the constructor.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        ComposeHelpers.scrollToItem(listState, index)
    }
}
