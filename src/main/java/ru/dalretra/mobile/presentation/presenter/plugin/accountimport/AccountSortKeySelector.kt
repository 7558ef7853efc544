/*
 * Gives each account a Boolean sort key that is true when it is not syncing, so ascending order
 * puts syncing accounts first.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.accountimport

import ru.dalretra.mobile.domain.interactor.plugin.accountimport.PluginAccountVO as Account2

internal object AccountSortKeySelector : Function1<Account2, Comparable<*>> {
    override fun invoke(account: Account2): Boolean {
        return !account.isSyncing
    }
}
