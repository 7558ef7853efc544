/*
 * Account list item for one group, defaulting to NONE; it passes AccountListItem the string
 * AddAccountItem_ plus the group name, e.g. AddAccountItem_NONE.
 */
package ru.dalretra.mobile.domain.interactor.accounts.model.items

data class AddAccountItem(
    val group: AccountListItem.GroupType = AccountListItem.GroupType.NONE
) : AccountListItem("AddAccountItem_${group.name}") {
    override val groupType: AccountListItem.GroupType
        get() = group
}
