/*
 * Scrolls a lazy list back to its first item and resets the top app bar's height and content
 * offsets to zero.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.filtered

import androidx.compose.foundation.lazy.LazyListState
import ru.dalretra.mobile.compose.scrollToItem
import unnamed.ScrollEffect
import unnamed.TopAppBarState

internal class FilteredTimelineScreenFilteredTimelineScreenClosure1x1(
    private val lazyListState: LazyListState,
    private val topAppBarState: TopAppBarState,
) : suspend (ScrollEffect) -> Unit {
    override suspend operator fun invoke(effect: ScrollEffect) {
        // Index 0 is the first item, and the animated flag comes from the effect, so one handler
        // serves both instant and animated scrolls.
        lazyListState.scrollToItem(index = 0, animated = effect.animated) {
            topAppBarState.heightOffset = 0f
            topAppBarState.contentOffset = 0f
        }
    }
}
