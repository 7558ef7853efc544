/*
 * Sort key that ranks a TransactionContext's optionalFlag so that ascending order puts true first,
 * then null, then false.
 */
package ru.dalretra.mobile.domain.plugin

internal object DataFlagPriorityKey : (TransactionContext) -> Comparable<*> {
    override fun invoke(data: TransactionContext): Comparable<*> = when (data.optionalFlag) {
        true -> 0
        null -> 1
        false -> 2
    }
}
