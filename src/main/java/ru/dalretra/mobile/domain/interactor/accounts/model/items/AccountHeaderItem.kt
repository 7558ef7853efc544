/*
 * Header row for one account group, carrying its title, debit and credit balances and expansion
 * state; the uid comes from the group type name, so each group has one uid.
 */
package ru.dalretra.mobile.domain.interactor.accounts.model.items

import amount.Amount
import app.budget.Instrument2

data class AccountHeaderItem(
    val type: GroupType,
    val title: String?,
    val balanceDebit: Amount<Instrument2.Data>?,
    val balanceCredit: Amount<Instrument2.Data>?,
    val expandingState: ExpandingState
) : AccountListItem(uid = "AccountHeaderItem_" + type.name) {
    override val groupType: GroupType
        get() = type

    enum class ExpandingState {
        NOT_COLLAPSIBLE, COLLAPSED, EXPANDED
    }
}
