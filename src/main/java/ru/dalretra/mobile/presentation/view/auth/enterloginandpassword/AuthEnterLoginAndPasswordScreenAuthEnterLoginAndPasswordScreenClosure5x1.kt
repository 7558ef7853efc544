/*
 * Exposes the presenter's onForgotPassword as a no-argument callback, taking the presenter from
 * the bound receiver.
 */
package ru.dalretra.mobile.presentation.view.auth.enterloginandpassword

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter

@Suppress("detekt:FunctionNaming")
internal class AuthEnterLoginAndPasswordScreenAuthEnterLoginAndPasswordScreenClosure5x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The receiver is cast on each call, so a receiver that is not an AuthPresenter fails only
     * when the callback fires.
     */
    override fun invoke() {
        (receiver as AuthPresenter).onForgotPassword()
    }
}
