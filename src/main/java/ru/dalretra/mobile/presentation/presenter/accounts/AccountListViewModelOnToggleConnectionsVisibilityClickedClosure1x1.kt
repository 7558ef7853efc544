/*
 * Flips connection visibility through the interactor, choosing hide or show from the group
 * captured at construction.
 */
package ru.dalretra.mobile.presentation.presenter.accounts

import kotlinx.coroutines.CoroutineScope
import unnamed.ConnectionsGroup

internal class AccountListViewModelOnToggleConnectionsVisibilityClickedClosure1x1(
    private val connections: ConnectionsGroup,
    private val viewModel: AccountListViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The branch depends on that captured group rather than the current state, so two clicks
        // built with the same group both take the same branch.
        if (connections.isVisible) {
            viewModel.interactor.hideConnections()
        } else {
            viewModel.interactor.showConnections()
        }
    }
}
