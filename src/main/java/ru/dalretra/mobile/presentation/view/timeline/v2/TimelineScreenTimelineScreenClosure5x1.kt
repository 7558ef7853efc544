/*
 * Shows a feedback effect's message at once. showSnackbar suspends until that snackbar leaves, so
 * each call lasts as long as the snackbar does.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import androidx.compose.material3.SnackbarHostState
import unnamed.FeedbackEffect

internal class TimelineScreenTimelineScreenClosure5x1(
    private val snackbarHostState: SnackbarHostState
) : suspend (FeedbackEffect) -> Unit {
    override suspend fun invoke(effect: FeedbackEffect) {
        snackbarHostState.showSnackbar(effect.message)
    }
}
