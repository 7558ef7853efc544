/*
 * Callback that counts ManagedObjects by incrementing a shared boxed counter.
 */
package ru.dalretra.mobile.data.model

import java.util.concurrent.atomic.AtomicReference

internal class ManagedObjectContextCountClosure(private val count: AtomicReference<Int?>) :
    (ManagedObject) -> Unit {
    override fun invoke(value: ManagedObject) {
        // Needs a non-null starting value, such as 0, or it throws.
        count.set(count.get()!! + 1)
    }
}
