/*
 * Reads the pending scroll position from the paging data through consume, waits 100 ms, and then
 * compares that position with the visible window. A position outside the window is scrolled to
 * with animation, offset by the header height. A position inside the window needs no scroll. In
 * both cases onScroll receives the chosen direction.
 */
package ru.dalretra.mobile.presentation.ui.components.timeline

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import ru.dalretra.mobile.compose.scrollToItem
import unnamed.BaseCellModel
import unnamed.PagingData

internal class TimelineListConsumePendingScrollToItemClosure1x1x1(
    private val pagingData: PagingData<BaseCellModel>,
    private val listState: LazyListState,
    private val headerHeightPx: Int,
    private val onScroll: (ScrollDirection) -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        pagingData.pendingScrollToItem?.consume { pos ->
            delay(100)

            val direction = when {
                pos < listState.firstVisibleItemIndex -> ScrollDirection.UP
                // With items 5 to 12 visible, 3 gives UP, 8 gives NONE and 12 gives DOWN; when
                // nothing is laid out, the last index counts as 0.
                pos >= (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) -> ScrollDirection.DOWN
                else -> ScrollDirection.NONE
            }

            // With NONE, onScroll fires at once; otherwise it fires only from onFinished, after
            // the scroll ends.
            if (direction == ScrollDirection.NONE) onScroll(direction)
            else scrollToItem(
                listState = listState,
                itemIndex = pos,
                shouldAnimate = true,
                headerHeightPx = headerHeightPx,
                onFinished = { onScroll(direction) },
            )
        }
    }
}
