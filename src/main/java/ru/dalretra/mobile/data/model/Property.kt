/*
 * A per-object delegate that keeps one value and loads it on demand. The validator runs before
 * every write, even during a fetch.
 */
package ru.dalretra.mobile.data.model

import kotlin.reflect.KProperty

open class Property<T>(private val validator: ((ManagedObject, KProperty<*>, T) -> Unit)? = null) {
    private var isInitialized = false
    private var value: T? = null
    operator fun getValue(thisRef: ManagedObject, property: KProperty<*>): T {
        fetchIfNeeded(thisRef, property)
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    open operator fun setValue(thisRef: ManagedObject, property: KProperty<*>, value: T) {
        validator?.invoke(thisRef, property, value)
        // While a fetch is running, a value that is already set is kept, so loaded data does not
        // overwrite it.
        if (thisRef.isBeingFetched && isInitialized) return
        if (!(thisRef.isBeingFetched || thisRef.isInserted)) {
            // Loads the stored value first, so the comparison below sees the current value.
            fetchIfNeeded(thisRef, property)
            if (this.value != value) {
                this.value = value
                // The isUpdated flag means the object is added to mUpdatedObjects only once. A
                // deleted object gets the flag but is not added.
                if (!thisRef.isUpdated) {
                    thisRef.isUpdated = true
                    if (!thisRef.isDeleted) thisRef.context.mUpdatedObjects.add(thisRef)
                }
            }
        } else {
            this.value = value
            isInitialized = true
        }
    }

    private fun fetchIfNeeded(thisRef: ManagedObject, property: KProperty<*>) {
        if (!isInitialized && thisRef.isFault) {
            thisRef.context.fetch(thisRef, null)
        }
        if (!isInitialized) throw IllegalStateException("attempt to access non-initialized property ${property.name} of object ${thisRef.objectId}")
    }
}
