/*
 * Turns each load state into an items summary and dispatches it together with the raw state. Idle
 * and loading give the empty summary; a pair gives merged loaded items or an item count.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2

import unnamed.ItemsStateUpdate
import unnamed.ItemsSummaryCount
import unnamed.ItemsSummaryEmpty
import unnamed.ItemsSummaryList
import unnamed.LoadState
import unnamed.LoadStateIdle
import unnamed.LoadStateLoading
import unnamed.LoadStatePair
import unnamed.PartStateItems
import unnamed.PartStateLoaded

internal class TimelineViewModelOnCreateClosure4(
    private val viewModel: TimelineViewModel,
) : suspend (LoadState) -> Unit {

    override suspend fun invoke(state: LoadState) {
        // Stays empty unless a pair branch below replaces it.
        var summary: Any = ItemsSummaryEmpty
        when (state) {
            LoadStateIdle, LoadStateLoading -> Unit
            is LoadStatePair -> {
                val first = state.first
                val second = state.second
                val firstLoaded = first as? PartStateLoaded
                val secondLoaded = second as? PartStateLoaded
                // If either side is loaded, the loaded branch is taken, and a side that is not
                // loaded adds nothing.
                if (firstLoaded == null && secondLoaded == null) {
                    val firstItems = first as? PartStateItems
                    val secondItems = second as? PartStateItems
                    if (firstItems != null || secondItems != null) {
                        val firstSize = firstItems?.items?.size ?: 0
                        val secondSize = secondItems?.items?.size ?: 0
                        // A count appears only when the first part has items: sizes 0 and 3 keep
                        // the empty summary, while 2 and 0 give a count of (2, 0).
                        if (firstSize > 0) {
                            summary = ItemsSummaryCount(firstSize, secondSize)
                        }
                    }
                } else {
                    // First-part items come before second-part items in the merged list.
                    val firstList = firstLoaded?.page?.items ?: emptyList()
                    val secondList = secondLoaded?.page?.items ?: emptyList()
                    summary = ItemsSummaryList(firstList + secondList)
                }
            }
        }
        viewModel.dispatch(ItemsStateUpdate(28, summary, state))
    }
}
