/*
 * Passes each new login text, unchanged, to the presenter's onLoginChanged.
 */
package ru.dalretra.mobile.presentation.view.auth.enterloginandpassword

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter

@Suppress("detekt:FunctionNaming")
internal class AuthEnterLoginAndPasswordScreenAuthEnterLoginAndPasswordScreenClosure2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String) -> Unit {
    /**
     * The receiver must be an AuthPresenter. Any other object makes the cast throw a
     * ClassCastException.
     */
    override fun invoke(p1: String) {
        (receiver as AuthPresenter).onLoginChanged(p1)
    }
}
