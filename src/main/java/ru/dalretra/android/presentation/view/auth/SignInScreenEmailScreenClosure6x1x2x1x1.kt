/*
 * Calls the optional register callback; when it is null, the click does nothing.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInScreenEmailScreenClosure6x1x2x1x1(
    private val onRegisterClick: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        onRegisterClick?.invoke()
    }
}
