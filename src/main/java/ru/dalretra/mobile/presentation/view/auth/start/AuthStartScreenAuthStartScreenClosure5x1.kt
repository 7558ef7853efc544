/*
 * Click handler that asks the presenter to open email sign-in, with no busy or state check.
 */
package ru.dalretra.mobile.presentation.view.auth.start

import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter

internal class AuthStartScreenAuthStartScreenClosure5x1(
    private val presenter: AuthPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.openEmailSignIn()
    }
}
