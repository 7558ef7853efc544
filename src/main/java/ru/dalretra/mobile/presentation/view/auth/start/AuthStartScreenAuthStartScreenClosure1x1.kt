/*
 * Click handler that acts only when the presenter's session is idle and its state is an
 * AuthStartState. It logs a registration tap when registration mode is on, then replaces the state
 * with AuthStartBusy, keeping the same registration flag.
 */
package ru.dalretra.mobile.presentation.view.auth.start

import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter
import unnamed.AuthStartBusy
import unnamed.AuthStartState

internal class AuthStartScreenAuthStartScreenClosure1x1(
    private val presenter: AuthPresenter
) : () -> Unit {

    override fun invoke() {
        // Taps while the session is busy are ignored completely.
        if (presenter.session.isBusy) {
            return
        }
        val current = presenter.state.value
        // Any other state type is left unchanged and nothing is logged.
        if (current is AuthStartState) {
            if (current.isRegistration) {
                presenter.analytics.logEvent("wizard_register_tap_reg", null)
            }

            // Only isRegistration is carried over from the current state. Every other argument is
            // a fixed value.
            presenter.state.value = AuthStartBusy(
                "",
                null,
                "",
                null,
                null,
                current.isRegistration,
                false
            )
        }
    }
}
