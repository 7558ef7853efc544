/*
 * Click handler on the linking screen that asks the presenter to open email sign-in, with no
 * checks of its own.
 */
package ru.dalretra.mobile.presentation.view.auth.userlinking

import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter

internal class AuthUserLinkingScreenAuthUserLinkingScreenClosure3x1(
    private val presenter: AuthPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.openEmailSignIn()
    }
}
