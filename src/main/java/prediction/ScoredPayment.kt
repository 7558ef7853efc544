/*
 * Pairs an optional tag name with an amount and compares both by value; a null tag adds 0 to the
 * hash.
 */
package prediction

import amount.Amount

class ScoredPayment(
        val tag: String?,
        val amount: Amount<*>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScoredPayment) return false

        if (tag != other.tag) return false
        if (amount != other.amount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = tag?.hashCode() ?: 0
        result = 31 * result + amount.hashCode()
        return result
    }

    override fun toString(): String {
        return "VariablePredictionForTag(tag=$tag, amount=$amount)"
    }
}
