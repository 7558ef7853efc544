/*
 * Sort key that returns a Transaction's created value, the second key when TransactionMatcher
 * orders stored transactions.
 */
package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.domain.model.entity.Transaction

internal object TransactionCreatedKey : (Transaction) -> Comparable<*> {
    override fun invoke(transaction: Transaction): Comparable<*> = transaction.created
}
