/*
 * Collapses one account group in the shared AccountComparators and returns the rebuilt section
 * list paired with the UpdateBatch that describes the change. The closure wraps its group in a
 * CollapseGroupStateLambda and hands it to IsolateState.access, so both steps run on the same
 * instance in one call.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.accounts.model.AccountComparators
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem
import ru.dalretra.mobile.platform.IsolateState
import tableview.UpdateBatch

internal class AccountListInteractorCollapseGroupClosure2x1(
    private val accountsCache: IsolateState<AccountComparators>,
    private val group: AccountListItem.GroupType
) : suspend (CoroutineScope) -> Pair<List<AccountSectionVO>, UpdateBatch> {
    override suspend fun invoke(scope: CoroutineScope): Pair<List<AccountSectionVO>, UpdateBatch> =
        accountsCache.access(CollapseGroupStateLambda(group))
}

private class CollapseGroupStateLambda(private val group: AccountListItem.GroupType) : (AccountComparators) -> Pair<List<AccountSectionVO>, UpdateBatch> {
    override fun invoke(accountsCache: AccountComparators): Pair<List<AccountSectionVO>, UpdateBatch> {
        // The collapse comes first so that getSections2, read next, already reflects it and
        // matches the returned batch.
        val batch = accountsCache.collapseGroup(group)
        accountsCache.getSections2().let {
            return it to batch
        }
    }
}
