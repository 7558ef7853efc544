/*
 * Click handler that passes the linking confirmation to the presenter, with no busy or state check
 * of its own.
 */
package ru.dalretra.mobile.presentation.view.auth.userlinking

import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter

internal class AuthUserLinkingScreenAuthUserLinkingScreenClosure1x1(
    private val presenter: AuthPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.confirmLinking()
    }
}
