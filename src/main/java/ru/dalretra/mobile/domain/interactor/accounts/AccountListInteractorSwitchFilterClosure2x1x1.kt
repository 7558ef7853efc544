/*
 * Switches the filter of one account group and returns the rebuilt sections, paired with the
 * update batch from switchFilter, which may be null.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import tableview.UpdateBatch
import ru.dalretra.mobile.domain.interactor.accounts.model.AccountComparators
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem

internal class AccountListInteractorSwitchFilterClosure2x1x1(
    private val group: AccountListItem.GroupType,
    private val filterType: AccountsFilter
) : (AccountComparators) -> Pair<List<AccountSectionVO>, UpdateBatch?> {
    override fun invoke(accountsCache: AccountComparators): Pair<List<AccountSectionVO>, UpdateBatch?> {
        // switchFilter runs first, so getSections2 reads the cache after the filter has changed.
        val batch = accountsCache.switchFilter(group, filterType)
        return accountsCache.getSections2() to batch
    }
}
