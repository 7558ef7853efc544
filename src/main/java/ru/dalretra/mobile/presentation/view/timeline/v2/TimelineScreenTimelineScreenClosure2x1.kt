/*
 * Scrolls the timeline list to index 0 through scrollAndRun, following the effect's animated flag.
 * It also passes scrollAndRun a block that zeroes the app bar offsets and both collapsible states.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import androidx.compose.foundation.lazy.LazyListState
import ru.dalretra.mobile.compose.scrollAndRun
import unnamed.AppBarScrollState
import unnamed.CollapsibleScrollState
import unnamed.ScrollToTopEffect

internal class TimelineScreenTimelineScreenClosure2x1(
    private val lazyListState: LazyListState,
    private val topAppBarState: AppBarScrollState,
    private val bannersScrollState: CollapsibleScrollState,
    private val filtersScrollState: CollapsibleScrollState
) : suspend (ScrollToTopEffect) -> Unit {
    override suspend fun invoke(effect: ScrollToTopEffect) {
        scrollAndRun(lazyListState, 0, effect.animated) {
            topAppBarState.heightOffset = 0F
            topAppBarState.contentOffset = 0F
            // Both offset and maxOffset are zeroed for the banners and for the filters, so each
            // collapsible state ends at zero position and zero range.
            bannersScrollState.offset = 0F
            bannersScrollState.maxOffset = 0F
            filtersScrollState.offset = 0F
            filtersScrollState.maxOffset = 0F
        }
    }
}
