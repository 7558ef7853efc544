/*
 * A function reference that takes an AccountObject and forwards it unchanged to onItemAction on
 * the AccountListPresenter bound as its receiver.
 */
package ru.dalretra.mobile.presentation.view.accounts

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.accounts.AccountListPresenter
import unnamed.AccountObject

internal class AccountListScreenAccountListScreenClosure8x1x1x1x3(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (AccountObject) -> Unit {
    /**
     * The account is passed as is, with no event wrapping, and the cast fails if the receiver is
     * not an AccountListPresenter.
     */
    override fun invoke(account: AccountObject) {
        (this.receiver as AccountListPresenter).onItemAction(account)
    }
}
