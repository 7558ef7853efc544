/*
 * Header item for the debt group, one per Type. The uid is built from the type name, so LOAN gives
 * "AccountDebtHeaderItem_LOAN". equals and hashCode compare only type and state, and groupType is
 * always DEBT.
 */
package ru.dalretra.mobile.domain.interactor.accounts.model.items

class AccountDebtHeaderItem(
    val type: Type,
    val state: AccountItem.State
) : AccountListItem(uid = "AccountDebtHeaderItem_" + type.name) {
    override fun toString(): String {
        return "AccountDebtHeaderItem(type=$type, state=$state)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountDebtHeaderItem) return false

        if (type != other.type) return false
        if (state != other.state) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }

    override val groupType: GroupType
        get() = GroupType.DEBT

    enum class Type {
        LOAN, DEBT;
    }
}
