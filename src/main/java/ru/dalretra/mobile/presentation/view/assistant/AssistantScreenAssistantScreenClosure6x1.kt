package ru.dalretra.mobile.presentation.view.assistant

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Hides the welcome banner while there are messages or the keyboard is visible; otherwise
 * shows it after a short delay.
 */
internal class AssistantScreenAssistantScreenClosure6x1(
    private val hasMessages: Boolean,
    private val keyboardVisible: Boolean,
    private val showWelcomeState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (hasMessages || keyboardVisible) {
            showWelcomeState.value = false
        } else {
            // If a new message or the keyboard appears during this wait and the effect restarts,
            // the cancelled run never sets true, so the banner doesn't flash.
            delay(50)
            showWelcomeState.value = true
        }
    }
}
