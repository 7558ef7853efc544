/*
 * Turns a filter and a group type into the set of account states to keep, and each later filter
 * keeps at least the states of the earlier ones.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem

enum class AccountsFilter {
    BALANCE,
    OFF_BALANCE,
    ARCHIVED;

    fun statesFor(group: AccountListItem.GroupType): Set<AccountItem.State> =
        if (group == AccountListItem.GroupType.ACCOUNT) {
            // For ACCOUNT the filters nest, keeping one, then two, then all three states.
            when (this) {
                BALANCE -> setOf(AccountItem.State.BALANCE)
                OFF_BALANCE -> setOf(AccountItem.State.BALANCE, AccountItem.State.OFF_BALANCE)
                ARCHIVED -> setOf(AccountItem.State.BALANCE, AccountItem.State.OFF_BALANCE, AccountItem.State.ARCHIVED)
            }
        } else {
            when (this) {
                // Other groups show off-balance states even under BALANCE.
                BALANCE, OFF_BALANCE -> setOf(AccountItem.State.BALANCE, AccountItem.State.OFF_BALANCE)
                ARCHIVED -> setOf(AccountItem.State.BALANCE, AccountItem.State.OFF_BALANCE, AccountItem.State.ARCHIVED)
            }
        }
}
