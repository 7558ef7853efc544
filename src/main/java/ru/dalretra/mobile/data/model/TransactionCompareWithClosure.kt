/*
 * Maps a sort descriptor's key to an ordering for transactions, as a value selector for the
 * created and hold keys and otherwise a comparator from the general comparison.
 */
package ru.dalretra.mobile.data.model

import ru.dalretra.mobile.util.Either
import java.util.Comparator

internal class TransactionCompareWithClosure(private val transaction: Transaction, private val sortDescriptor: SortDescriptor)
    : (Transaction) -> Either<(Transaction) -> Comparable<*>, Comparator<ManagedObject>> {
    override fun invoke(transaction: Transaction) = when (sortDescriptor.key) {
        "created" -> this.transaction.selector { it.created }
        "hold" -> this.transaction.selector { it.hold ?: false }
        else -> this.transaction.comparator { this.transaction.superCompareWith(sortDescriptor) }
    }
}
