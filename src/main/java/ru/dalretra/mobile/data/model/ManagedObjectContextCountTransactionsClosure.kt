/*
 * Callback that counts Transactions by incrementing a shared boxed counter.
 */
package ru.dalretra.mobile.data.model

import java.util.concurrent.atomic.AtomicReference

internal class ManagedObjectContextCountTransactionsClosure(private val count: AtomicReference<Int?>) :
    (Transaction) -> Unit {
    override fun invoke(value: Transaction) {
        // Needs a non-null starting value, such as 0, or it throws.
        count.set(count.get()!! + 1)
    }
}
