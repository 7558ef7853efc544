/*
 * Builds account lists through AccountsListBuilder, but puts every item in the NONE group.
 */
package accountlist

import app.budget.Instrument2
import ru.dalretra.mobile.domain.interactor.accounts.AccountsFilter
import ru.dalretra.mobile.domain.interactor.accounts.AccountsListBuilder
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem

/**
 * Both constructor arguments pass unchanged to AccountsListBuilder.
 */
class DefaultAccountListInteractor(
    defaultFilters: Map<AccountListItem.GroupType, AccountsFilter>,
    defaultCurrency: Instrument2.Data
) : AccountsListBuilder(defaultFilters, defaultCurrency) {

    /**
     * Returns NONE for every item, whatever its contents.
     */
    override fun getGroupType(data: AccountListItem): AccountListItem.GroupType {
        return AccountListItem.GroupType.NONE
    }

}
