/*
 * Adapted bound reference, used as a () -> Unit, that calls onNext on the presenter.
 */
package ru.dalretra.mobile.presentation.view.auth.onboarding

import kotlin.jvm.internal.AdaptedFunctionReference
import ru.dalretra.mobile.presentation.presenter.auth.AuthOnboardingPresenter

internal class AuthOnboardingNavigationOnboardingStrategyClosure1x1x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, boundReceiver, owner, name, signature, flags), () -> Unit {
    /**
     * invoke returns Unit, so whatever onNext returns stays inside this call. A receiver of the
     * wrong type throws ClassCastException.
     */
    override fun invoke() {
        (receiver as AuthOnboardingPresenter).onNext()
    }
}
