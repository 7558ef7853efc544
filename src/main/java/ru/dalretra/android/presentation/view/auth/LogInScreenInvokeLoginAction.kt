/*
 * Picks one of two optional callbacks by screen mode: when loginScreen is false it calls the
 * register-next callback, and when it is true it calls the login callback. If the chosen callback
 * is null, the call does nothing.
 */
package ru.dalretra.android.presentation.view.auth

internal class LogInScreenInvokeLoginAction(
    private val loginScreen: Boolean,
    private val onRegisterNextClick: (() -> Unit)?,
    private val onLoginClick: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        if (!loginScreen) {
            onRegisterNextClick?.invoke()
        } else {
            onLoginClick?.invoke()
        }
    }
}
