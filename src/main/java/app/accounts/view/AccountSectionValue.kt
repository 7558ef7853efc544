/*
 * Sorts account sections by group type, deferring fully to GroupType's own comparison, so equal
 * types compare as zero.
 */
package app.accounts.view

import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem

internal data class AccountSectionValue(val type: AccountListItem.GroupType) : Comparable<AccountSectionValue> {
    override fun compareTo(other: AccountSectionValue): Int {
        return this.type.compareTo(other.type)
    }
}
