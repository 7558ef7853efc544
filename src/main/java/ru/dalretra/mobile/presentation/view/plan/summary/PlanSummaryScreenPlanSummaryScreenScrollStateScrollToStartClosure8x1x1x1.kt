/*
 * Scrolls the lazy list to its first item at offset zero, either animated or instantly, as chosen
 * by the flag fixed at construction.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

/** Прокручивает список к началу, с анимацией или без. */
internal class PlanSummaryScreenPlanSummaryScreenScrollStateScrollToStartClosure8x1x1x1(
    private val animated: Boolean,
    private val lazyColumnState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (animated) {
            // This suspends until the animation finishes or the coroutine is cancelled.
            lazyColumnState.animateScrollToItem(0, 0)
        } else {
            // The instant scroll jumps straight to the first item with no animation.
            lazyColumnState.scrollToItem(0, 0)
        }
    }
}
