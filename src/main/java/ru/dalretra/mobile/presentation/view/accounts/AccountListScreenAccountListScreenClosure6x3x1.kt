/*
 * A no-argument function reference that routes each invocation to the settings-click callback of
 * its bound AccountListPresenter receiver.
 */
package ru.dalretra.mobile.presentation.view.accounts

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.accounts.AccountListPresenter

internal class AccountListScreenAccountListScreenClosure6x3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * callbacks is read from the presenter at call time, so this reaches whatever callbacks object
     * the presenter holds then, not one captured earlier.
     */
    override fun invoke() {
        (this.receiver as AccountListPresenter).callbacks.onSettingsClick()
    }
}
