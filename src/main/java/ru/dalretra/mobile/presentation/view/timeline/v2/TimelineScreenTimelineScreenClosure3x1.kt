/*
 * Waits a fixed time, then shows the delayed snackbar effect's message.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.delay
import unnamed.DelayedSnackbarEffect

internal class TimelineScreenTimelineScreenClosure3x1(
    private val snackbarHostState: SnackbarHostState
) : suspend (DelayedSnackbarEffect) -> Unit {
    override suspend fun invoke(effect: DelayedSnackbarEffect) {
        // This is a 450 ms suspending delay, so cancelling the collecting coroutine during the
        // wait means the snackbar is never shown.
        delay(450L)
        snackbarHostState.showSnackbar(effect.message)
    }
}
