/*
 * Does one check each time it is launched: if the state reports the keyboard visible, asks the
 * controller to hide it.
 */
package ru.dalretra.mobile.presentation.view.assistant

import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope

/**
 * Hides the soft keyboard when [AssistantState.keyboardVisible] is set.
 */
internal class AssistantScreenAssistantScreenClosure10x2x1(
    private val state: AssistantState,
    private val keyboardController: SoftwareKeyboardController?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null controller makes this a no-op.
        if (state.keyboardVisible) keyboardController?.hide()
    }
}
