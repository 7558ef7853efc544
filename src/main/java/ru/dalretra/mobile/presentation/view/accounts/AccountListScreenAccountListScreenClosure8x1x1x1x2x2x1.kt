/*
 * A function reference that accepts only AccountListEvent.AccountEdit events and passes each one
 * to onAccountSelected on its bound AccountListPresenter.
 */
package ru.dalretra.mobile.presentation.view.accounts

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.accounts.AccountListPresenter
import unnamed.AccountListEvent

internal class AccountListScreenAccountListScreenClosure8x1x1x1x2x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (AccountListEvent.AccountEdit) -> Unit {
    /**
     * Unlike the general event router, which passes only the event's value, this forwards the
     * whole event object.
     */
    override fun invoke(event: AccountListEvent.AccountEdit) {
        (this.receiver as AccountListPresenter).onAccountSelected(event)
    }
}
