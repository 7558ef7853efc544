/*
 * Bound action for the login link on the registration step: after checking the busy flag and the
 * current state, it logs an event and replaces the state with a login state.
 */
package ru.dalretra.mobile.presentation.view.auth.onboarding

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.auth.AuthOnboardingPresenter
import unnamed.LoginState
import unnamed.RegisterState

internal class AuthOnboardingNavigationOnboardingClosure1x2x1x2x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        val presenter = receiver as AuthOnboardingPresenter
        val mutableState = presenter.mutableState
        // Switches from the registration step to login unless an operation is running
        if (!presenter.busyState.isBusy && mutableState.value is RegisterState) {
            // The event is logged only when the switch actually happens.
            presenter.analytics.logEvent("wizard_register_tap_login", null)
            // Assigning value publishes the login state to whatever observes the presenter's
            // state.
            mutableState.value = LoginState(true)
        }
    }
}
