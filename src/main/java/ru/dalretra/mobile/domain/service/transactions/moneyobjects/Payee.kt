/*
 * Wraps a counterparty's optional id and display title as a money-object key, built either from a
 * merchant record or from a free-text payee string, with equality over both id and title.
 */
package ru.dalretra.mobile.domain.service.transactions.moneyobjects

import app.budget.Merchant2

class Payee(
    val id: String?,
    val title: String
) : MoneyObjectKey(id) {
    override fun getKey(): String? = id

    override fun toString() = title

    companion object {
        /**
         * The merchant wins when both are given, so the payee string is then ignored. A lone payee
         * string gives a Payee with a null id, and with neither input the result is null.
         */
        fun create(merchant: Merchant2?, payee: String?): Payee? {
            return when {
                merchant != null -> Payee(merchant.id, merchant.title)
                payee != null -> Payee(null, payee)
                else -> null
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Payee) return false

        if (id != other.id) return false
        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        // A null id contributes 0, so two free-text payees with equal titles hash alike, as equals
        // requires.
        var result = id?.hashCode() ?: 0
        result = 31 * result + title.hashCode()
        return result
    }
}
