/*
 * Matches a transaction when its source is in the given set. A null set lets every transaction
 * pass, and calling matches on a non-Transaction throws ClassCastException.
 */
package ru.dalretra.mobile.domain.model.predicate

import predicate.Predicate
import ru.dalretra.mobile.domain.model.entity.Transaction

class TransactionIdFilter(val ids: Set<Transaction.Source?>?) : Predicate {
    override fun matches(o: Any): Boolean {
        return matches(o as Transaction)
    }

    /**
     * An empty set rejects every transaction, unlike a null set.
     */
    fun matches(t: Transaction): Boolean {
        return ids?.contains(t.source) ?: true
    }

    override fun equals(other: Any?): Boolean {
        return if (other !is TransactionIdFilter) {
            false
        } else {
            ids == other.ids
        }
    }

    /**
     * The set's hash, or 0 when it is null, is wrapped in a one-element list, which agrees with
     * equals comparing the sets.
     */
    override fun hashCode(): Int {
        return listOf(
            ids?.hashCode() ?: 0
        ).hashCode()
    }
}
