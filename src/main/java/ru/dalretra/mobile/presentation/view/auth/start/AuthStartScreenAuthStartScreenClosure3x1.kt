/*
 * Click handler that starts sign-in through the presenter with the Apple provider. It does no busy
 * or state check of its own.
 */
package ru.dalretra.mobile.presentation.view.auth.start

import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter

internal class AuthStartScreenAuthStartScreenClosure3x1(
    private val presenter: AuthPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.signIn(AuthenticationProvider.APPLE)
    }
}
