/*
 * Exposes the presenter's onSubmit as a no-argument callback, taking the presenter from the bound
 * receiver on every call.
 */
package ru.dalretra.mobile.presentation.view.auth.enterloginandpassword

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter

@Suppress("detekt:FunctionNaming")
internal class AuthEnterLoginAndPasswordScreenAuthEnterLoginAndPasswordScreenClosure3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * Calls the same presenter method as Closure4x1, so both callbacks start the same submit.
     */
    override fun invoke() {
        (receiver as AuthPresenter).onSubmit()
    }
}
