/*
 * Callback that forwards each invocation to the view model's onBack with no arguments.
 */
package ru.dalretra.mobile.presentation.view.auth

import ru.dalretra.mobile.presentation.presenter.auth.AuthViewModel

internal class AuthNavigationAuthClosure1x3x4x1x1(private val receiver: AuthViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.onBack()
    }
}
