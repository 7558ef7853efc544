/*
 * Account list item carrying a group's current filter, the available filters and whether visible
 * items exist. The string it passes to AccountListItem depends only on the group, so items
 * differing only in filter share it.
 */
package ru.dalretra.mobile.domain.interactor.accounts.model.items

import ru.dalretra.mobile.domain.interactor.accounts.AccountsFilter

data class SwitchFilterItem(
    val group: AccountListItem.GroupType,
    val currentFilter: AccountsFilter,
    val availableFilters: List<AccountsFilter>,
    val hasVisibleItems: Boolean
) : AccountListItem("SwitchFilterItem_${group.name}") {
    override val groupType: AccountListItem.GroupType
        get() = group
}
