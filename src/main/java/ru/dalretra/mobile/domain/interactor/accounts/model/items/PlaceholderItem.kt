/*
 * Account list item for one group; it passes AccountListItem the string PlaceholderItem_ plus the
 * group's name.
 */
package ru.dalretra.mobile.domain.interactor.accounts.model.items

data class PlaceholderItem(
    val group: AccountListItem.GroupType
) : AccountListItem("PlaceholderItem_${group.name}") {
    override val groupType: AccountListItem.GroupType
        get() = group
}
