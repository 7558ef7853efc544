/*
 * Loads the connections group from the interactor and stores it in view-model state, replacing
 * only the connections field of the current state.
 */
package ru.dalretra.mobile.presentation.presenter.accounts

import kotlinx.coroutines.CoroutineScope

internal class AccountListViewModelFetchConnectionsClosure(
    private val viewModel: AccountListViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val group = viewModel.interactor.loadConnections()
        viewModel.updateState { it.copy(connections = group) }
    }
}
