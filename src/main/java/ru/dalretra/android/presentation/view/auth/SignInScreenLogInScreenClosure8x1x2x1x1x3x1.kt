/*
 * Keyboard-action version of LogInScreenInvokeLoginAction with the same branch on loginScreen.
 * When loginScreen is false it calls register-next, and when it is true it calls login; a null
 * callback makes the action do nothing.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.foundation.text.KeyboardActionScope

internal class SignInScreenLogInScreenClosure8x1x2x1x1x3x1(
    private val loginScreen: Boolean,
    private val onRegisterNextClick: (() -> Unit)?,
    private val onLoginClick: (() -> Unit)?
) : (KeyboardActionScope) -> Unit {
    override fun invoke(actionScope: KeyboardActionScope) {
        // The KeyboardActionScope is not used; only the screen mode decides which callback runs.
        if (!loginScreen) {
            onRegisterNextClick?.invoke()
        } else {
            onLoginClick?.invoke()
        }
    }
}
