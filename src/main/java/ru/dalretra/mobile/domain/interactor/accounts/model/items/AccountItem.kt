/*
 * Holds one account row with its balance in the account currency and the main currency, optional
 * available amounts, linked ids and payee, and flags. It maps its type onto a list group and, for
 * debts, onto a debt header type. Its uid is the account id, while equals and hashCode cover every
 * constructor field, so two items with the same uid but a changed balance or flag are not equal.
 */
package ru.dalretra.mobile.domain.interactor.accounts.model.items

import amount.Amount
import app.budget.Instrument2
import ru.dalretra.mobile.domain.model.TransactionPayee

/**
 * state defaults to OFF_BALANCE while isInBalance has no default, so callers must always pass
 * isInBalance separately from state.
 */
class AccountItem(
    val type: Type,
    val id: String,
    val title: String,
    val balance: Amount<Instrument2.Data>,
    val balanceMainCurrency: Amount<Instrument2.Data>,
    val companyId: String? = null,
    val available: Amount<Instrument2.Data>? = null,
    val availableMainCurrency: Amount<Instrument2.Data>? = null,
    val state: State = State.OFF_BALANCE,
    val accountId: String? = null,
    val payee: TransactionPayee? = null,
    val isInBalance: Boolean,
    val isSavings: Boolean = false,
    val isDefault: Boolean = false
) : AccountListItem(uid = id) {

    override fun toString(): String {
        return "AccountItem(type=$type, id=$id, title=$title, balance=$balance, balanceMainCurrency=$balanceMainCurrency, companyId=$companyId, available=$available, availableMainCurrency=$availableMainCurrency, state=$state, accountId=$accountId, payee=$payee, isInBalance=$isInBalance, isSavings=$isSavings, isDefault=$isDefault)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountItem) return false

        if (type != other.type) return false
        if (id != other.id) return false
        if (title != other.title) return false
        if (balance != other.balance) return false
        if (balanceMainCurrency != other.balanceMainCurrency) return false
        if (companyId != other.companyId) return false
        if (available != other.available) return false
        if (availableMainCurrency != other.availableMainCurrency) return false
        if (state != other.state) return false
        if (accountId != other.accountId) return false
        if (payee != other.payee) return false
        if (isInBalance != other.isInBalance) return false
        if (isSavings != other.isSavings) return false
        return isDefault == other.isDefault
    }

    /**
     * Uses the 31-multiplier scheme: each null field adds 0 and each Boolean adds 1 or 0, over the
     * same fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + balance.hashCode()
        result = 31 * result + balanceMainCurrency.hashCode()
        result = 31 * result + (companyId?.hashCode() ?: 0)
        result = 31 * result + (available?.hashCode() ?: 0)
        result = 31 * result + (availableMainCurrency?.hashCode() ?: 0)
        result = 31 * result + state.hashCode()
        result = 31 * result + (accountId?.hashCode() ?: 0)
        result = 31 * result + (payee?.hashCode() ?: 0)
        result = 31 * result + (if (isInBalance) 1 else 0)
        result = 31 * result + (if (isSavings) 1 else 0)
        result = 31 * result + (if (isDefault) 1 else 0)
        return result
    }

    /**
     * CASH, CARD and ACCOUNT fall to the else branch, where isSavings moves them into the DEPOSIT
     * group; for example, a CARD with isSavings true is grouped as DEPOSIT.
     */
    override val groupType: GroupType
        get() = when (type) {
            Type.LOAN -> GroupType.LOAN
            Type.DEBT -> GroupType.DEBT
            Type.DEPOSIT -> GroupType.DEPOSIT
            else -> if (isSavings) GroupType.DEPOSIT else GroupType.ACCOUNT
        }

    /**
     * Only DEBT accounts get a value. A balance sign above zero maps to the DEBT header, and a
     * zero or negative balance maps to LOAN, so a debt with a negative balance appears under LOAN.
     */
    val debtType: AccountDebtHeaderItem.Type?
        get() = when (type) {
            Type.DEBT -> if (balance.sign > 0) AccountDebtHeaderItem.Type.DEBT else AccountDebtHeaderItem.Type.LOAN
            else -> null
        }

    enum class Type {
        CASH, CARD, ACCOUNT, LOAN, DEBT, DEPOSIT
    }

    enum class State {
        BALANCE, OFF_BALANCE, ARCHIVED
    }
}
