/*
 * Loads the account list into the cached AccountComparators and returns its sections. Inside
 * access, it opens a ManagedObjectContext over the repository and reads the user. It then passes
 * the loaded items, a group controller and a balance builder to loadData. Finally it reads
 * getSections2 from the same cache.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.interactor.accounts.model.AccountComparators
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountHeaderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.PlatformDate

internal class AccountListInteractorLoadAccountsAccountsClosure1x1(
    private val accountsCache: IsolateState<AccountComparators>,
    private val repository: Repository,
    private val today: PlatformDate,
    private val preferences: Preferences,
    private val accountsGroupControllerFactory: AccountGroupFactory,
    private val defaultFilters: Map<AccountListItem.GroupType, AccountsFilter>,
    private val defaultGroups: List<Pair<AccountListItem.GroupType, AccountHeaderItem.ExpandingState>>,
) : suspend (CoroutineScope) -> List<AccountSectionVO> {
    override suspend fun invoke(scope: CoroutineScope): List<AccountSectionVO> = accountsCache.access { accountsCache ->
        val context = ManagedObjectContext(repository)
        val user = context.user
        // Both controllers take the user's currency converted by toData. defaultFilters goes to
        // the group factory as is, and a copy made by toMap goes to loadData.
        accountsCache.loadData(
            dataList = loadAccountListItems(context, today, preferences),
            groupController = accountsGroupControllerFactory.createGroup(defaultFilters, user.currency.toData()),
            defaultGroups = defaultGroups,
            defaultFilters = defaultFilters.toMap(),
            balanceController = BalanceReportBuilder(user.currency.toData())
        )
        // getSections2 is read after loadData in the same access block, so the sections come from
        // the data just loaded.
        accountsCache.getSections2()
    }
}
