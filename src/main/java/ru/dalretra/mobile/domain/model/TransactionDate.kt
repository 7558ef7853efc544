/*
 * Defines a transaction sort key compared by date, then creation date, then id, so transactions on
 * the same date still get a fixed order.
 */
package ru.dalretra.mobile.domain.model

import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Composite key for transaction date to resolve unique sorting by date, created and id.
 */
data class TransactionDate(val date: PlatformDate, val created: PlatformDate, val id: String) : Comparable<TransactionDate> {
    companion object {
        /**
         * Both dates are DateFactory.MAX_DATE, so it sorts after any key with an earlier date.
         */
        val MAX = TransactionDate(DateFactory.MAX_DATE, DateFactory.MAX_DATE, "ffffffff-ffff-ffff-ffff-ffffffffffff")
    }

    val millis: Long
        get() = this.date.timeMillis

    private fun compareWith(other: TransactionDate): Int {
        // Example: equal dates fall through to created, and only if those also match are the id
        // strings compared.
        var result = this.date.compareTo(other.date)
        if (result == 0) {
            result = this.created.compareTo(other.created)
        }
        if (result == 0) {
            result = this.id.compareTo(other.id)
        }
        return result
    }

    override fun compareTo(other: TransactionDate): Int {
        return this.compareWith(other)
    }
}
