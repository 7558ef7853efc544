/*
 * Forwards the back action to the presenter's onBackPressed without checking state or the
 * presenter's lock.
 */
package ru.dalretra.mobile.presentation.view.auth.enteremail

import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter

internal class AuthEnterEmailScreenAuthEnterEmailScreenClosure2x1(
    private val presenter: AuthPresenter,
) : () -> Unit {
    override fun invoke() {
        presenter.onBackPressed()
    }
}
