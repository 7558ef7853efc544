/*
 * Collects the feedback field's text as a snapshot flow and passes each new string to the callback
 * held in State, read per change so a replaced callback takes over.
 */
package ru.dalretra.mobile.presentation.view.assistant

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Forwards feedback text field changes to the current text change callback.
 */
internal class AssistantScreenAssistantNegativeFeedbackBottomSheetClosure2x1x1(
    private val feedbackText: TextFieldState,
    private val currentOnTextChange: State<(String) -> Unit>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until cancelled; equal consecutive text is not emitted again.
        snapshotFlow { feedbackText.text.toString() }
            .collectLatest { text ->
                currentOnTextChange.value(text)
            }
    }
}
