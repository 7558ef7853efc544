/*
 * Watches the snapshot state that holds the selection position and scrolls the lazy list to it.
 * Null positions are dropped. collectLatest cancels a pending scroll when a newer position
 * arrives, so only the most recent one is acted on.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import ru.dalretra.mobile.compose.isIndexVisible
import ru.dalretra.mobile.compose.scrollToIndex
import unnamed.SelectionPosition

internal class SpendingCategoriesReportScreenSpendingCategoriesReportScreenClosure6x1x2x1x1(
    private val state: State<SelectionPosition?>,
    private val listState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snapshotFlow {
            state.value
        }.filterNotNull()
            .flowOn(Dispatchers.Default)
            .collectLatest { selection ->
                scrollToSelectedItem(listState, selection)
            }
    }
}

// Scrolls only when the selected item or the item at its offset is not visible.
private suspend fun scrollToSelectedItem(listState: LazyListState, selection: SelectionPosition) {
    selection.apply {
        // This pause lets a newer selection cancel this one through collectLatest before any
        // scroll starts.
        delay(250)
        // The list position is one past the selection index, so index 3 becomes list item 4. A
        // null index skips scrolling.
        val listIndex = index?.let { it + 1 }
        // The item and the item offset further on must both be visible. With index 3 and offset 2,
        // items 4 and 6 are checked.
        if (listIndex != null && (!isIndexVisible(listState, listIndex) || !isIndexVisible(listState, listIndex + offset))) {
            listState.scrollToIndex(
                index = listIndex,
            )
        }
    }
}
