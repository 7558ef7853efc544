/*
 * Passes each new set of visible list items to pagingData, starting with the current set.
 */
package ru.dalretra.mobile.presentation.ui.components.paging

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import unnamed.PagingListData

internal class PagingDataProviderBindingsBindListPaginationClosure2x1(
    private val lazyListState: LazyListState,
    private val pagingData: PagingListData,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // collect suspends until the scope is cancelled, and an unchanged visible list emits
        // nothing.
        snapshotFlow { lazyListState.layoutInfo.visibleItemsInfo }
            .collect { visibleItems -> pagingData.onVisibleItemsChanged(visibleItems) }
    }
}
