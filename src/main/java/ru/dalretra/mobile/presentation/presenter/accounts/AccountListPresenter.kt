package ru.dalretra.mobile.presentation.presenter.accounts

import tableview.UpdateBatch
import delegates.DelegateFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.accounts.AccountListInteractor
import ru.dalretra.mobile.domain.interactor.accounts.AccountListView
import ru.dalretra.mobile.domain.interactor.accounts.AccountSection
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
     * Nullable, so every call is skipped while no view is attached.
     */
    var view: AccountListViewInput? by DelegateFactory.create()
    // Connection waiting for the user to confirm its removal
    private var pendingRemoval: ConnectionListItem.ConnectionItem? = null
    /**
     * Steps run in order inside one coroutine: connections are shown before accounts are loaded,
     * and the balance is fetched only after accounts are shown.
     */
    override fun onLoad() {
        scope.launch {
            val connections = interactor.loadConnections()
            view?.showConnections(connections)
            val sections = interactor.loadAccounts()
            view?.showAccounts(sections)
            view?.showBalance(interactor.loadBalance())
        }
    }

    /**
     * Expand and collapse calls only change interactor state; the view learns of the result
     * through the update callbacks below.
     */
    override fun onCollapseConnections() {
        scope.launch {
            interactor.collapseConnections()
        }
    }

    override fun onSettingsClick() {
        view?.showEmptyState()
    }

    override fun onRemoveCancelled() {
        pendingRemoval = null
    }

    override fun onConnectionSelected(prompt: ConnectionListItem.ConnectionPromptItem) {
        view?.showConnectionPrompt(prompt.pluginId)
    }

    override fun onScrapeConnectionClicked(connection: ConnectionListItem.ConnectionItem) {
        scope.launch {
            interactor.scrapeConnection(connection)
        }
    }

    override fun onRemoveConnectionClicked(connection: ConnectionListItem.ConnectionItem) {
        // Only one connection can wait for confirmation; a second remove click replaces the first
        // before the user answers.
        pendingRemoval = connection
        view?.showRemoveConfirmation(connection.title)
    }

    override fun onConnectionClicked(connection: ConnectionListItem.ConnectionItem) {
        view?.showConnectionItem(connection)
    }

    /**
     * Reads and clears the pending connection before launching, so a repeated confirm finds null
     * and returns without a second removal. Confirming with nothing pending does nothing.
     */
    override fun onRemoveConfirmed() {
        val connection = pendingRemoval ?: return
        pendingRemoval = null
        scope.launch {
            interactor.removeConnection(connection)
        }
    }

    override fun onExpandGroup(group: AccountListItem.GroupType) {
        scope.launch {
            interactor.expandGroup(group)
        }
    }

    override fun onSwitchFilter(group: AccountListItem.GroupType, filterType: AccountsFilter) {
        scope.launch {
            interactor.switchFilter(group, filterType)
        }
    }

    override fun onCollapseGroup(group: AccountListItem.GroupType) {
        scope.launch {
            interactor.collapseGroup(group)
        }
    }

    override fun onExpandConnections() {
        scope.launch {
            interactor.expandConnections()
        }
    }

    /**
     * Only prompt items can be hidden; any other connection item is ignored. The list is reloaded
     * after hiding so the view drops the prompt.
     */
    override fun hideConnectionPrompt(connection: ConnectionListItem) {
        if (connection is ConnectionListItem.ConnectionPromptItem) {
            scope.launch {
                interactor.hideConnectionPrompt(connection.pluginId)
                val connections = interactor.loadConnections()
                view?.showConnections(connections)
            }
        }
    }

    /**
     * The view callbacks from the interactor are relaunched on the presenter's scope, so the view
     * is touched from that scope's dispatcher rather than the caller's thread.
     */
    override fun showAccounts(sections: List<AccountSection>) {
        scope.launch {
            view?.showAccounts(sections)
        }
    }

    override fun updateBalance(balance: BalanceVO) {
        scope.launch {
            view?.updateBalance(balance)
        }
    }

    override fun updateAccounts(sections: List<AccountSection>, batch: UpdateBatch) {
        scope.launch {
            view?.updateAccounts(sections, batch)
        }
    }

    override fun updateConnections(connections: ConnectionsVO, batch: UpdateBatch) {
        scope.launch {
            view?.updateConnections(connections, batch)
        }
    }

    override fun showConnections(connections: ConnectionsVO) {
        scope.launch {
            view?.showConnections(connections)
        }
    }
}
