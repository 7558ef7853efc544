/*
 * Suspending handler that sends a selection event carrying the chosen item's account id to the
 * presenter's event stream.
 */
package ru.dalretra.mobile.presentation.view.main.page

import kotlinx.coroutines.delay
import ru.dalretra.mobile.presentation.presenter.accounts.AccountListPresenter
import unnamed.AccountItem
import unnamed.AccountSelected

internal class AccountsPageAccountsPageScreenClosure2x1(
    private val viewModel: AccountListPresenter,
) : suspend (AccountItem) -> Unit {

    override suspend fun invoke(item: AccountItem) {
        // If the coroutine is cancelled during this 100 ms wait, no event is emitted.
        delay(100L)
        viewModel.events.tryEmit(AccountSelected(item.accountId))
    }
}
