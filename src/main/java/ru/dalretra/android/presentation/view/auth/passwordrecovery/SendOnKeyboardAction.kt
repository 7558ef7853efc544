/*
 * Sends the current email to the optional send callback when the keyboard action fires; the action
 * scope itself is ignored.
 */
package ru.dalretra.android.presentation.view.auth.passwordrecovery

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState

private class SendOnKeyboardAction(
    private val onSendClick: ((String) -> Unit)?,
    private val emailState: MutableState<String>,
) : (KeyboardActionScope) -> Unit {
    override operator fun invoke(scope: KeyboardActionScope) {
        onSendClick?.invoke(emailState.value)
    }
}
