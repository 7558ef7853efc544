/*
 * Pairs an optional tag name with an amount, a payment count and a list of payees, and compares
 * all four by value.
 */
package prediction

import amount.Amount

class ScoredItem(
        val tag: String?,
        val amount: Amount<*>,
        val paymentsCount: Int,
        val payees: List<String>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScoredItem) return false

        if (tag != other.tag) return false
        if (amount != other.amount) return false
        if (paymentsCount != other.paymentsCount) return false
        // The payee lists must match in order, so the same payees listed in another order make two
        // items unequal.
        if (payees != other.payees) return false

        return true
    }

    override fun hashCode(): Int {
        // A null tag adds 0 to the hash, which matches equals treating two null tags as equal.
        var result = tag?.hashCode() ?: 0
        result = 31 * result + amount.hashCode()
        result = 31 * result + paymentsCount
        result = 31 * result + payees.hashCode()
        return result
    }

    override fun toString(): String {
        return "PredictionForTag(tag=$tag, amount=$amount, paymentsCount=$paymentsCount, payees=$payees)"
    }
}
