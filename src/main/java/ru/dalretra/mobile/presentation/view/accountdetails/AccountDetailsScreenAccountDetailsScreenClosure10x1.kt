/*
 * Zero-argument callback that, each time it is invoked, sends the presenter's handleError a new
 * AccountDetailsAction built from the fixed value 7.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import ru.dalretra.mobile.presentation.presenter.accountdetails.AccountDetailsPresenter
import unnamed.AccountDetailsAction

internal class AccountDetailsScreenAccountDetailsScreenClosure10x1(
    private val presenter: AccountDetailsPresenter,
) : () -> Unit {
    override fun invoke() {
        presenter.handleError(AccountDetailsAction(7))
    }
}
