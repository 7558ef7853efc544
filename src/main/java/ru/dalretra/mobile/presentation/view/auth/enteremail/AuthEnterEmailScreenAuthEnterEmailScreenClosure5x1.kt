/*
 * Forwards the continue action to the presenter's onContinueClicked, with no state or lock check
 * here.
 */
package ru.dalretra.mobile.presentation.view.auth.enteremail

import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter

internal class AuthEnterEmailScreenAuthEnterEmailScreenClosure5x1(
    private val presenter: AuthPresenter,
) : () -> Unit {
    override fun invoke() {
        presenter.onContinueClicked()
    }
}
