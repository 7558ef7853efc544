/*
 * A no-argument function reference that has its bound AccountListPresenter execute a new
 * AccountListPresenterAction.
 */
package ru.dalretra.mobile.presentation.view.accounts

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.accounts.AccountListPresenter
import ru.dalretra.mobile.presentation.presenter.accounts.AccountListPresenterAction

internal class AccountListScreenAccountListScreenClosure6x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        val presenter = this.receiver as AccountListPresenter
        // The action is built from the same presenter that runs it, plus the constant 0, and a new
        // action object is created on every invocation.
        presenter.execute(AccountListPresenterAction(presenter, 0))
    }
}
