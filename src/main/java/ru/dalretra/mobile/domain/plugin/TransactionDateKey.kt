/*
 * Sort key that returns a Transaction's date, the first key when TransactionMatcher orders stored
 * transactions, so date ranges can be scanned in order.
 */
package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.domain.model.entity.Transaction

internal object TransactionDateKey : (Transaction) -> Comparable<*> {
    override fun invoke(transaction: Transaction): Comparable<*> = transaction.date
}
