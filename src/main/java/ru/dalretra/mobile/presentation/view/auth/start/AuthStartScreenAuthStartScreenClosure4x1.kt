/*
 * Click handler that switches the start screen to login mode. When the session is idle and the
 * state is an AuthStartState, it logs a login tap and sets the state to a copy with isRegistration
 * false.
 */
package ru.dalretra.mobile.presentation.view.auth.start

import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter
import unnamed.AuthStartState

internal class AuthStartScreenAuthStartScreenClosure4x1(
    private val presenter: AuthPresenter
) : () -> Unit {

    override fun invoke() {
        // Taps while the session is busy change nothing.
        if (presenter.session.isBusy) {
            return
        }
        val current = presenter.state.value
        if (current is AuthStartState) {
            presenter.analytics.logEvent("wizard_register_tap_login", null)
            presenter.state.value = current.copy(isRegistration = false)
        }
    }
}
