/*
 * Shows the message carried by a message effect in a snackbar after a 500 ms pause.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.filtered

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.delay
import unnamed.MessageEffect

internal class FilteredTimelineScreenFilteredTimelineScreenClosure2x1(
    private val snackbarHostState: SnackbarHostState,
) : suspend (MessageEffect) -> Unit {
    override suspend operator fun invoke(effect: MessageEffect) {
        delay(500)
        // showSnackbar suspends until the snackbar is dismissed, so this handler's coroutine stays
        // busy for that long.
        snackbarHostState.showSnackbar(effect.message)
    }
}
