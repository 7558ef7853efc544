/*
 * Callback that collects each ManagedObject it receives into a shared list.
 */
package ru.dalretra.mobile.data.model

import java.util.concurrent.atomic.AtomicReference

internal class ManagedObjectContextAddInsertedClosure(private val copy: AtomicReference<MutableList<ManagedObject>?>) :
    (ManagedObject) -> Unit {
    override fun invoke(value: ManagedObject) {
        // Throws if the reference holds no list yet.
        copy.get()!!.add(value)
    }
}
