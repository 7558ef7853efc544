/*
 * Sort key that returns a TransactionContext's date, the first key when TransactionMatcher orders
 * plugin data.
 */
package ru.dalretra.mobile.domain.plugin

internal object DataDateKey : (TransactionContext) -> Comparable<*> {
    override fun invoke(data: TransactionContext): Comparable<*> = data.date
}
