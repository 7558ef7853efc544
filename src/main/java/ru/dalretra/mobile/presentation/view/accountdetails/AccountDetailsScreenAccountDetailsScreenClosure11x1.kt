/*
 * Zero-argument callback that calls the presenter's reload on every invocation and keeps no state
 * besides the presenter.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import ru.dalretra.mobile.presentation.presenter.accountdetails.AccountDetailsPresenter

internal class AccountDetailsScreenAccountDetailsScreenClosure11x1(
    private val presenter: AccountDetailsPresenter,
) : () -> Unit {
    override fun invoke() {
        presenter.reload()
    }
}
