/*
 * Bound close action: invoking it calls onClose on the bound AuthOnboardingPresenter.
 */
package ru.dalretra.mobile.presentation.view.auth.onboarding

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.auth.AuthOnboardingPresenter

internal class AuthOnboardingNavigationOnboardingClosure1x2x4x1x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), () -> Unit {
    /**
     * The receiver is cast on every call, so binding any other type fails here at run time.
     */
    override fun invoke() {
        (receiver as AuthOnboardingPresenter).onClose()
    }
}
