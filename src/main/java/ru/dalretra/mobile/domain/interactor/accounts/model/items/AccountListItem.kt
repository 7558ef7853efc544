/*
 * Base for account list rows: a uid plus the group each row belongs to.
 */
package ru.dalretra.mobile.domain.interactor.accounts.model.items

abstract class AccountListItem(
    val uid: String
) {
    abstract val groupType: GroupType

    enum class GroupType {
        ACCOUNT, DEPOSIT, DEBT, LOAN, NONE
    }
}
