/*
 * Stores each new email string in the wrapped Compose state, replacing the previous value.
 */
package ru.dalretra.android.presentation.view.auth.passwordrecovery

import androidx.compose.runtime.MutableState

private class EmailChangeHandler(private val emailState: MutableState<String>) : (String) -> Unit {
    override operator fun invoke(newEmail: String) {
        emailState.value = newEmail
    }
}
