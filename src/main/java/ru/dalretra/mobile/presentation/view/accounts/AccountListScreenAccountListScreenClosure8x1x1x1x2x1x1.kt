/*
 * A one-argument function reference that takes an AccountListEvent and routes it to the matching
 * callback of its bound AccountListPresenter. AddAccount goes to onAddClick, AccountEdit passes
 * its value to onEditClick and PromptClick passes its value to onUrlClick.
 */
package ru.dalretra.mobile.presentation.view.accounts

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.accounts.AccountListPresenter
import unnamed.AccountListEvent

internal class AccountListScreenAccountListScreenClosure8x1x1x1x2x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (AccountListEvent) -> Unit {
    override fun invoke(event: AccountListEvent) {
        val presenter = this.receiver as AccountListPresenter
        // AddAccount is matched by equality as a single object, while the other two are type
        // checks so that their value can be read.
        when (event) {
            AccountListEvent.AddAccount -> {
                presenter.callbacks.onAddClick()
            }

            is AccountListEvent.AccountEdit -> {
                presenter.callbacks.onEditClick(event.value)
            }

            is AccountListEvent.PromptClick -> {
                presenter.callbacks.onUrlClick(event.value)
            }
        }
    }
}
