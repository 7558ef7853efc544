/*
 * Suspending handler that ignores the page event's content and asks the presenter to reload
 * accounts by emitting a new reload request on each call.
 */
package ru.dalretra.mobile.presentation.view.main.page

import ru.dalretra.mobile.presentation.presenter.accounts.AccountListPresenter
import unnamed.PageEvent
import unnamed.ReloadAccounts

internal class AccountsPageAccountsPageScreenClosure3x1(
    private val viewModel: AccountListPresenter,
) : suspend (PageEvent) -> Unit {

    override suspend fun invoke(event: PageEvent) {
        viewModel.events.tryEmit(ReloadAccounts())
    }
}
