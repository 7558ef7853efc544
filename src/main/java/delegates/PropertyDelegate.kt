/*
 * Holds one property value of a managed object and decides on each write whether to store it
 * quietly, ignore it or mark the object updated in its context.
 */
package delegates

import kotlin.reflect.KProperty

import ru.dalretra.mobile.domain.model.ManagedObject

/**
 * Property delegate of a [ManagedObject] that registers the object in its context as updated when the value changes.
 */
open class PropertyDelegate<R : ManagedObject, V>(
    private val descriptor: PropertyKey,
    private val onChange: ((R, KProperty<*>, V) -> Unit)? = null
) {

    private var value: V? = null
    private var initialized = false

    /**
     * An uninitialized value on an object pending delete asks the context to fault the object
     * first; if it is still uninitialized, IllegalStateException is thrown.
     */
    private fun ensureInitialized(thisRef: ManagedObject, property: KProperty<*>) {
        if (!initialized) {
            if (thisRef.isPendingDelete) {
                thisRef.context.fault(thisRef, null)
            }
        }
        check(initialized) { "attempt to access non-initialized property ${property.name} of object ${thisRef.objectId}" }
    }

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: R, property: KProperty<*>): V {
        ensureInitialized(thisRef, property)
        return value as V
    }

    /**
     * onChange fires before every check, even for ignored writes. A saved object keeps only its
     * first value; saved or inserted objects store without marking; others are marked once and
     * queued in updatedObjects unless deleted.
     */
    open operator fun setValue(thisRef: R, property: KProperty<*>, newValue: V) {
        onChange?.invoke(thisRef, property, newValue)
        if (thisRef.isSaved && initialized) {
            return
        }
        if (thisRef.isSaved || thisRef.isInserted) {
            value = newValue
            initialized = true
            return
        }

        ensureInitialized(thisRef, property)
        if (value == newValue) {
            return
        }
        value = newValue

        if (thisRef.isUpdated) {
            return
        }

        thisRef.isUpdated = true

        if (thisRef.isDeleted) {
            return
        }

        thisRef.context.updatedObjects.add(thisRef)
    }
}
