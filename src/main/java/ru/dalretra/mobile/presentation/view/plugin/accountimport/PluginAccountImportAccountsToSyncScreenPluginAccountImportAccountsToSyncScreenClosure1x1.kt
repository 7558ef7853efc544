/*
 * Toggles selection of the named account on the accounts-to-sync screen. It keeps the presenter's
 * accounts list in step with the displayed items and then publishes a rebuilt state. It does
 * nothing unless the state is AccountsToSyncState and accounts is non-null.
 */
package ru.dalretra.mobile.presentation.view.plugin.accountimport

import ru.dalretra.mobile.presentation.presenter.plugin.accountimport.AccountImportPresenter
import unnamed.AccountsToSyncState

internal class PluginAccountImportAccountsToSyncScreenPluginAccountImportAccountsToSyncScreenClosure1x1(
    private val receiver: AccountImportPresenter,
) : (String) -> Unit by { accountName ->
    val stateFlow = receiver.state
    val currentState = stateFlow.value as? AccountsToSyncState
    val accounts = receiver.accounts
    if (currentState != null && accounts != null) {
        val items = currentState.items
        // Holds the toggled item's new selection, and stays false if no displayed item matches the
        // name.
        var currentValue = false
        val newItems = items.map { item ->
            if (item.name == accountName) {
                val newItem = item.copy(isSelected = !item.isSelected)
                currentValue = newItem.isSelected
                newItem
            } else {
                item
            }
        }
        val index = accounts.indexOfFirst { it.name == accountName }
        // Requires the name to exist in accounts, because indexOfFirst gives -1 when it is absent
        // and indexing with -1 throws.
        accounts[index] = accounts[index].copy(isSelected = currentValue)
        stateFlow.value = receiver.buildState(
            header = currentState.header,
            items = newItems
        )
    }
}
