/*
 * Animates the screen's scroll position back to 0, the top, suspending the calling coroutine until
 * the animation ends.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

internal class PlanSummaryFragmentScrollToStartIfNeededClosure1x1(
    private val screenScrollState: ScrollState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        screenScrollState.animateScrollTo(0)
    }
}
