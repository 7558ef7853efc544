/*
 * Function object bound to a MerchantListPresenter that forwards each string it receives to the
 * presenter as a ConnectionLoadFailedAction.
 */
package ru.dalretra.mobile.presentation.view.merchants.list

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.BasePresenter
import ru.dalretra.mobile.presentation.presenter.merchants.list.MerchantListPresenter
import unnamed.ConnectionLoadFailedAction
import unnamed.OneArgFunction

internal class MerchantListScreenMerchantListScreenClosure2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), OneArgFunction {
    override fun invoke(value: Any?): Any? {
        // The argument must be a non-null String; otherwise the cast throws before anything is
        // dispatched.
        val query = value as String
        // Typed as BasePresenter, as in the edit screen's 1x1 closure, which pairs the text with
        // 15 where this uses 19.
        val presenter: BasePresenter = this.receiver as MerchantListPresenter
        presenter.dispatch(ConnectionLoadFailedAction(query, 19))
        return Unit
    }
}
