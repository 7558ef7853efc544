/*
 * Wraps a bound function reference as a () -> Unit that forwards each invocation to submit on the
 * receiver, cast to AuthPresenter.
 */
package ru.dalretra.mobile.presentation.view.auth.userlinkinglist

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter

internal class AuthUserLinkingListScreenAuthUserLinkingListScreenClosure1x1(
    arity: Int,
    receiver: Any,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(
    arity,
    receiver,
    owner,
    name,
    signature,
    flags
),
    () -> Unit {
    /**
     * A receiver of any other type makes the cast throw ClassCastException.
     */
    override fun invoke() {
        (receiver as AuthPresenter).submit()
    }
}
