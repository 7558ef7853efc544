/*
 * Holds one group type together with the list rows displayed beneath it.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem

data class AccountSectionVO(
    val type: AccountListItem.GroupType,
    val rows: List<AccountListItem>
)
