/*
 * A no-argument function reference that calls showAddAccount on the AccountListPresenter it was
 * bound to, passing no value through.
 */
package ru.dalretra.mobile.presentation.view.accounts

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.accounts.AccountListPresenter

internal class AccountListScreenAccountListScreenClosure8x1x1x1x1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * Unlike the add-click reference that goes through presenter.callbacks, this calls a presenter
     * method directly.
     */
    override fun invoke() {
        (this.receiver as AccountListPresenter).showAddAccount()
    }
}
