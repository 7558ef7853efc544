/*
 * Suspending block that passes the balance from the current UI state to whichever handler the
 * second state holds when it runs.
 */
package ru.dalretra.mobile.presentation.view.main.page

import kotlinx.coroutines.CoroutineScope
import unnamed.AccountBalance
import unnamed.AccountsUiState
import unnamed.State

internal class AccountsPageAccountsPageScreenClosure1x1(
    private val state: State<AccountsUiState>,
    private val currentOnBalanceChanged: State<(AccountBalance) -> Unit>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null balance returns early, so the handler is not called.
        val balance = state.value.balance ?: return
        currentOnBalanceChanged.value(balance)
    }
}
