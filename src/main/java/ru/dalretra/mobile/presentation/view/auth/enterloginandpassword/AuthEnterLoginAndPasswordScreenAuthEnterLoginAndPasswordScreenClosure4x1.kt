/*
 * Exposes the presenter's onSubmit as a no-argument callback, taking the presenter from the bound
 * receiver on every call.
 */
package ru.dalretra.mobile.presentation.view.auth.enterloginandpassword

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter

@Suppress("detekt:FunctionNaming")
internal class AuthEnterLoginAndPasswordScreenAuthEnterLoginAndPasswordScreenClosure4x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The cast throws if the receiver is not an AuthPresenter. This callback's target is the same
     * as Closure3x1's.
     */
    override fun invoke() {
        (receiver as AuthPresenter).onSubmit()
    }
}
