/*
 * Builds a no-argument function bound to one presenter; each call dispatches a new ErrorEvent to
 * it.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import ru.dalretra.mobile.presentation.presenter.accountdetails.AccountDetailsPresenter
import unnamed.ErrorEvent

internal class AccountDetailsScreenAccountDetailsScreenClosure7x7x1(private val receiver: AccountDetailsPresenter) : () -> Unit {
    override fun invoke() {
        // Built from 5, while Closure8x1 passes 4.
        receiver.dispatch(ErrorEvent(5))
    }
}
