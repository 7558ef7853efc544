/*
 * Animates the scroll state to the month position computed from calendarHeight each time it runs;
 * the coroutine scope parameter is unused.
 */
package ru.dalretra.android.presentation.view.plan.calendar

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

internal class PlanningScreenSnapOnScrollClosure2x2(
    private val state: ScrollState,
    private val calendarHeight: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scrollToMonth(state, animate = true, calendarHeight)
    }
}
