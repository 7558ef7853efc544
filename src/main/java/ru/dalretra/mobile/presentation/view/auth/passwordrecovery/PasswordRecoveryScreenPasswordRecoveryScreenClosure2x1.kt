/*
 * Exposes the presenter's submit call as a plain no-argument function value, adding no checks
 * before calling it.
 */
package ru.dalretra.mobile.presentation.view.auth.passwordrecovery

import ru.dalretra.mobile.presentation.presenter.auth.passwordrecovery.PasswordRecoveryPresenter

internal class PasswordRecoveryScreenPasswordRecoveryScreenClosure2x1(
    private val presenter: PasswordRecoveryPresenter
) : () -> Unit {

    override operator fun invoke() {
        presenter.submit()
    }
}
