/*
 * A function reference that takes a PromptClick event and passes only its value to the onUrlClick
 * callback of the bound AccountListPresenter.
 */
package ru.dalretra.mobile.presentation.view.accounts

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.accounts.AccountListPresenter
import unnamed.AccountListEvent

internal class AccountListScreenAccountListScreenClosure8x1x1x1x2x4x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (AccountListEvent.PromptClick) -> Unit {
    /**
     * Unlike the other PromptClick handler, this neither changes the stored prompt counter nor
     * reloads the accounts.
     */
    override fun invoke(event: AccountListEvent.PromptClick) {
        (this.receiver as AccountListPresenter).callbacks.onUrlClick(event.value)
    }
}
