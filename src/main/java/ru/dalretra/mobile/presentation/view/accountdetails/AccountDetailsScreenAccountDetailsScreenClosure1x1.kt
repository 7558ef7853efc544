/*
 * Handles a scroll-to-top effect by scrolling the list to its first item and resetting the height
 * and content offsets of both the top app bar and the header scroll states to zero. The resets are
 * not run here directly but inside the trailing lambda given to animateScrollToItem.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import androidx.compose.foundation.lazy.LazyListState
import ru.dalretra.mobile.compose.animateScrollToItem
import unnamed.HeaderScrollState
import unnamed.ScrollToTopEffect
import unnamed.TopAppBarScrollState

internal class AccountDetailsScreenAccountDetailsScreenClosure1x1(
    private val lazyListState: LazyListState,
    private val topAppBarState: TopAppBarScrollState,
    private val headerScrollState: HeaderScrollState,
) : suspend (ScrollToTopEffect) -> Unit {
    override suspend fun invoke(effect: ScrollToTopEffect) {
        // Index 0 is the first item, and effect.animated is passed through unchanged, so the
        // effect alone sets the animated flag.
        animateScrollToItem(
            state = lazyListState,
            index = 0,
            animated = effect.animated,
        ) {
            // Expand the top app bar and the header back to their initial state.
            topAppBarState.heightOffset = 0f
            topAppBarState.contentOffset = 0f
            headerScrollState.heightOffset = 0f
            headerScrollState.contentOffset = 0f
        }
    }
}
