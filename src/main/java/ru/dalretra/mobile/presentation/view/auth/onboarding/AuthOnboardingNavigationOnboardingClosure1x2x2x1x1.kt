/*
 * Bound action that logs the goal-selection view event and then publishes a state built by
 * createGoalSelectionState, without checking the busy flag.
 */
package ru.dalretra.mobile.presentation.view.auth.onboarding

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.auth.AuthOnboardingPresenter

internal class AuthOnboardingNavigationOnboardingClosure1x2x2x1x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        val presenter = receiver as AuthOnboardingPresenter
        presenter.analytics.logEvent("wizard_goal_select_view", null)
        // The state is published with tryEmit, and its Boolean result is not checked.
        presenter.mutableState.tryEmit(presenter.createGoalSelectionState())
    }
}
