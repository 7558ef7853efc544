/*
 * Animates the given scroll state back to its start each time it runs; the coroutine scope
 * parameter is unused.
 */
package ru.dalretra.android.presentation.view.plan.calendar

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

internal class PlanningScreenSnapOnScrollClosure2x1(
    private val state: ScrollState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scrollToStart(state, animate = true)
    }
}
