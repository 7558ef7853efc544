/*
 * Wraps one group and filter choice as a suspend function that, when called, runs the
 * filter-switch block through the accounts cache's access call.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.accounts.model.AccountComparators
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem
import ru.dalretra.mobile.platform.IsolateState
import tableview.UpdateBatch

// Switches the filter of a group inside the isolated accounts cache.
internal class AccountListInteractorSwitchFilterClosure2x1(
    private val accountsCache: IsolateState<AccountComparators>,
    private val group: AccountListItem.GroupType,
    private val filterType: AccountsFilter
) : suspend (CoroutineScope) -> Pair<List<AccountSectionVO>, UpdateBatch?> {
    /**
     * Returns exactly what access yields for a block built from the captured group and filter: the
     * section list and a batch that may be null.
     */
    override suspend fun invoke(scope: CoroutineScope): Pair<List<AccountSectionVO>, UpdateBatch?> =
        accountsCache.access(AccountListInteractorSwitchFilterClosure2x1x1(group, filterType))
}
