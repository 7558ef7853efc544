/*
 * Suspend callback that shows the text of each message side effect in the held snackbar host.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.search

import androidx.compose.material3.SnackbarHostState
import unnamed.MessageSideEffect

internal class TimelineSearchScreenTimelineSearchScreenClosure2x1(
    private val snackbarHostState: SnackbarHostState
) : suspend (MessageSideEffect) -> Unit {
    override suspend fun invoke(p1: MessageSideEffect) {
        // showSnackbar suspends until the snackbar leaves the screen.
        snackbarHostState.showSnackbar(p1.message)
    }
}
