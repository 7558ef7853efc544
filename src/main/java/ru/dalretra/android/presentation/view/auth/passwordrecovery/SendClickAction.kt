/*
 * Passes the email held in state at click time to the send callback; a null callback ignores
 * clicks.
 */
package ru.dalretra.android.presentation.view.auth.passwordrecovery

import androidx.compose.runtime.MutableState

private class SendClickAction(
    private val onSendClick: ((String) -> Unit)?,
    private val emailState: MutableState<String>,
) : () -> Unit {
    override operator fun invoke() {
        onSendClick?.invoke(emailState.value)
    }
}
