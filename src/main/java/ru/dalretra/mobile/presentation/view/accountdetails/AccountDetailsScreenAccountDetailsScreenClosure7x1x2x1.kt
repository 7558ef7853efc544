/*
 * Builds a no-argument function bound to one presenter; each call makes it perform an
 * AccountDetailsIndexAction.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import ru.dalretra.mobile.presentation.presenter.accountdetails.AccountDetailsIndexAction
import ru.dalretra.mobile.presentation.presenter.accountdetails.AccountDetailsPresenter

internal class AccountDetailsScreenAccountDetailsScreenClosure7x1x2x1(private val receiver: AccountDetailsPresenter) : () -> Unit {
    override fun invoke() {
        // The sibling closures 7x1x3x1 and 7x4x1x1x1x1 differ only in this value, passing 1 and 2.
        receiver.perform(AccountDetailsIndexAction(receiver, 0))
    }
}
