/*
 * Sort key that returns a Transaction's state, the last tie-breaker when TransactionMatcher orders
 * stored transactions.
 */
package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.domain.model.entity.Transaction

internal object TransactionStateKey : (Transaction) -> Comparable<*> {
    override fun invoke(transaction: Transaction): Comparable<*> = transaction.state
}
