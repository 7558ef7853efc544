/*
 * Loads accounts, balance amounts and the balance visibility mode from the interactor one after
 * another, then writes all three into view-model state.
 */
package ru.dalretra.mobile.presentation.presenter.accounts

import kotlinx.coroutines.CoroutineScope

internal class AccountListViewModelFetchAccountsAndBalanceClosure(
    private val viewModel: AccountListViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val accounts = viewModel.interactor.loadAccounts()
        val amounts = viewModel.interactor.loadBalance()
        val visibilityMode = viewModel.interactor.loadBalanceVisibilityMode()
        // A single update copying the current state changes these three fields together and keeps
        // every other state field as it was.
        viewModel.updateState {
            it.copy(
                accounts = accounts,
                amounts = amounts,
                visibilityMode = visibilityMode
            )
        }
    }
}
