/*
 * Keeps currentVisibleHeaderIndex set to the header that covers the top of the list, and does the
 * work on Dispatchers.Default. It merges the first visible index with a flag that is true when
 * that first item is fully hidden behind the header band. When the flag is set, it moves on to the
 * next index. Repeated indexes are dropped, and the search walks back through pagingData.items.
 */
package ru.dalretra.mobile.presentation.ui.components.timeline

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.withContext
import unnamed.BaseCellModel
import unnamed.HeaderItem
import unnamed.PagingData

internal class TimelineListTimelineDateHeaderContentClosure2x1(
    private val listState: LazyListState,
    private val headerHeightPx: Int,
    private val pagingData: PagingData<BaseCellModel>,
    private val currentVisibleHeaderIndex: MutableIntState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Default) {
            combine(
                snapshotFlow { listState.firstVisibleItemIndex },
                snapshotFlow {
                    val firstItem = listState.layoutInfo.visibleItemsInfo.firstOrNull()
                    firstItem != null && firstItem.offset + firstItem.size <= headerHeightPx
                },
            ) { i, z -> if (z) i + 1 else i }
                .distinctUntilChanged()
                .collectLatest { visibleIndex ->
                    // Nearest header at or above the visible item, -1 if there is none
                    currentVisibleHeaderIndex.intValue = (visibleIndex downTo 0)
                        .firstOrNull { pagingData.items.getOrNull(it) is HeaderItem } ?: -1
                }
        }
    }
}
