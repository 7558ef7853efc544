/*
 * Scrolls the toolbar's list in a coroutine with animation. A collapsed toolbar sends it to the
 * start; an expanded one moves it to the month position at calendarHeight. The scope parameter is
 * unused.
 */
package ru.dalretra.android.presentation.view.plan.calendar

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class PlanningScreenPlanCalendarToolbarClosure1x1(
    private val listState: ScrollState,
    private val calendarHeight: Int,
    private val expanded: State<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!isToolbarExpanded(expanded)) {
            scrollToStart(listState, animate = true)
        } else {
            scrollToMonth(listState, animate = true, calendarHeight)
        }
    }
}
