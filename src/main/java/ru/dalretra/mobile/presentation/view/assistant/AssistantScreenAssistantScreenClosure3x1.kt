/*
 * Shows each message through the snackbar host and suspends until that snackbar is dismissed or
 * times out.
 */
package ru.dalretra.mobile.presentation.view.assistant

import androidx.compose.material3.SnackbarHostState

/**
 * Shows a snackbar with the side effect's message.
 */
internal class AssistantScreenAssistantScreenClosure3x1(
    private val snackbarHostState: SnackbarHostState,
) : suspend (AssistantSideEffect.ShowMessage) -> Unit {

    override suspend fun invoke(event: AssistantSideEffect.ShowMessage) {
        snackbarHostState.showSnackbar(event.message)
    }
}
