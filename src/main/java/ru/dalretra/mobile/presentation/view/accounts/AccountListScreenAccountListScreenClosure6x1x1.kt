/*
 * A no-argument function reference that, when invoked, forwards to the add-click callback of the
 * AccountListPresenter bound as its receiver.
 */
package ru.dalretra.mobile.presentation.view.accounts

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.accounts.AccountListPresenter

internal class AccountListScreenAccountListScreenClosure6x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The cast requires the receiver given at construction to be an AccountListPresenter; any
     * other value, or null, makes the cast throw.
     */
    override fun invoke() {
        (this.receiver as AccountListPresenter).callbacks.onAddClick()
    }
}
