/*
 * Watches a LazyListState and calls a paging callback when the visible window nears either end of
 * the list. Two independent coroutines each turn a boolean condition into a flow, keep only true
 * values and call the callback's current value. snapshotFlow drops repeated equal values, so a
 * callback fires once each time the list enters the zone, not on every frame.
 */
package ru.dalretra.mobile.presentation.ui.components.paging

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import unnamed.CallbackState

internal class PagingDataProviderBindingsBindListPaginationClosure1x1(
    private val lazyListState: LazyListState,
    private val fetchDistance: Int,
    private val currentOnLoadPreviousPage: CallbackState,
    private val currentOnLoadNextPage: CallbackState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Подгрузка предыдущей страницы при приближении к началу списка
        scope.launch {
            // Reading layoutInfo inside this block makes the condition re-run whenever the layout
            // changes.
            snapshotFlow {
                val firstIndex = lazyListState.layoutInfo.visibleItemsInfo.firstOrNull()?.index
                // With fetchDistance 5, a first visible index of 3 gives true. An empty list or no
                // visible items gives false.
                firstIndex != null &&
                    lazyListState.layoutInfo.totalItemsCount > 0 &&
                    firstIndex <= fetchDistance
            }
                .filter { it }
                .collect { currentOnLoadPreviousPage.value() }
        }
        // Подгрузка следующей страницы при приближении к концу списка
        scope.launch {
            snapshotFlow {
                val lastIndex = lazyListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index
                val totalCount = lazyListState.layoutInfo.totalItemsCount
                // With 100 items and fetchDistance 5, last index 95 gives 100 >= 100, which is
                // true. Index 94 gives 99, which is false.
                lastIndex != null &&
                    totalCount > 0 &&
                    lastIndex + fetchDistance >= totalCount
            }
                .filter { it }
                .collect { currentOnLoadNextPage.value() }
        }
    }
}
