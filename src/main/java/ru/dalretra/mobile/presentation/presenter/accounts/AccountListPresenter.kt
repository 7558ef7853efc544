/*
 * Connects an accounts screen to AccountListInteractor: user-action methods forward to the
 * interactor, mostly inside coroutines launched in the supplied scope, and the AccountListView
 * callbacks pass interactor results on to an optional view. Connection removal takes two steps
 * sharing pendingRemoval: onConnectionDelete records the connection and shows its title, then
 * onRefresh removes it, while onAddClick discards it. Every view call uses a safe call, so nothing
 * is shown while no view is set.
 */
package ru.dalretra.mobile.presentation.presenter.accounts

import tableview.UpdateBatch
import delegates.DelegateFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.accounts.AccountListInteractor
import ru.dalretra.mobile.domain.interactor.accounts.AccountListView
import ru.dalretra.mobile.domain.interactor.accounts.AccountsFilter
import ru.dalretra.mobile.domain.interactor.accounts.BalanceVO
import ru.dalretra.mobile.domain.interactor.accounts.ConnectionsVO
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem

class AccountListPresenter(
        private val interactor: AccountListInteractor,
        private val scope: CoroutineScope
) : AccountsPresenter, AccountListView {
    /**
     * Nullable, so every use goes through ?. and is skipped while unset.
     */
    var view: AccountsView? by DelegateFactory.create()
    // Connection waiting for the user to confirm its removal
    private var pendingRemoval: ConnectionListItem.ConnectionItem? = null
    /**
     * The steps run in order inside one coroutine: connections are loaded and shown first, then
     * accounts, then the balance, and each load waits for the one before it.
     */
    override fun onStart() {
        scope.launch {
            val connections = interactor.loadConnections()
            view?.showAccountActions(connections)
            val sections = interactor.loadAccounts()
            view?.showAccounts(sections)
            view?.showConnectionDialog(interactor.loadBalance())
        }
    }

    override fun onSearchClick() {
        scope.launch {
            interactor.collapseConnections()
        }
    }

    override fun onSettingsClick() {
        view?.showEmptyState()
    }

    override fun onAddClick() {
        // Discards any connection awaiting removal, so a later onRefresh returns without doing
        // anything.
        pendingRemoval = null
    }

    override fun onConnectionSelected(prompt: ConnectionListItem.ConnectionPromptItem) {
        view?.showError(prompt.pluginId)
    }

    override fun onConnectionSync(connection: ConnectionListItem.ConnectionItem) {
        scope.launch {
            interactor.scrapeConnection(connection)
        }
    }

    override fun onConnectionDelete(connection: ConnectionListItem.ConnectionItem) {
        pendingRemoval = connection
        view?.showMessage(connection.title)
    }

    override fun onConnectionEdit(connection: ConnectionListItem.ConnectionItem) {
        view?.showConnectionItem(connection)
    }

    override fun onRefresh() {
        // Returns at once when no removal is pending. The field is cleared before the coroutine
        // launches, so a second call right after finds null and cannot remove the same connection
        // twice.
        val connection = pendingRemoval ?: return
        pendingRemoval = null
        scope.launch {
            interactor.removeConnection(connection)
        }
    }

    override fun onGroupExpand(group: AccountListItem.GroupType) {
        scope.launch {
            interactor.expandGroup(group)
        }
    }

    override fun onFilterChanged(group: AccountListItem.GroupType, filterType: AccountsFilter) {
        scope.launch {
            interactor.switchFilter(group, filterType)
        }
    }

    override fun onGroupCollapse(group: AccountListItem.GroupType) {
        scope.launch {
            interactor.collapseGroup(group)
        }
    }

    override fun onBackClick() {
        scope.launch {
            interactor.expandConnections()
        }
    }

    /**
     * Only prompt items are handled; any other ConnectionListItem is ignored. After the prompt is
     * hidden, connections are reloaded so the view gets the list without it.
     */
    override fun onItemClick(connection: ConnectionListItem) {
        if (connection is ConnectionListItem.ConnectionPromptItem) {
            scope.launch {
                interactor.hideConnectionPrompt(connection.pluginId)
                val connections = interactor.loadConnections()
                view?.showAccountActions(connections)
            }
        }
    }

    /**
     * Each callback from here to the end launches in the presenter's scope instead of calling the
     * view directly in the caller's context.
     */
    override fun showItems(sections: List<Any?>) {
        scope.launch {
            view?.showAccounts(sections)
        }
    }

    override fun showHeader(balance: BalanceVO) {
        scope.launch {
            view?.showConnectionDetails(balance)
        }
    }

    override fun showGroups(sections: List<Any?>, batch: UpdateBatch) {
        scope.launch {
            view?.showGroupedAccounts(sections, batch)
        }
    }

    override fun showAccountDialog(connections: ConnectionsVO, batch: UpdateBatch) {
        scope.launch {
            view?.showAccountsFilter(connections, batch)
        }
    }

    override fun showAccountDetails(connections: ConnectionsVO) {
        scope.launch {
            view?.showAccountActions(connections)
        }
    }
}
