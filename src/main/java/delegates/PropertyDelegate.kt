package delegates

import kotlin.reflect.KProperty

import ru.dalretra.mobile.domain.model.ManagedObject

/**
 * Property delegate of a [ManagedObject] that registers the object in its context as updated when the value changes.
 */
open class PropertyDelegate(
    private val descriptor: PropertyKey,
    private val onChange: ((ManagedObject, KProperty<*>, Any?) -> Unit)? = null
) {

    private var value: Any? = null
    private var initialized = false

    /**
     * An uninitialized property of a pending-delete object triggers one fetch. If the value is
     * still unset afterwards, check throws IllegalStateException.
     */
    private fun ensureInitialized(thisRef: ManagedObject, property: KProperty<*>) {
        if (!initialized) {
            if (thisRef.isPendingDelete) {
                thisRef.context.fetch(thisRef, null)
            }
        }
        check(initialized) { "attempt to access non-initialized property ${property.name} of object ${thisRef.objectId}" }
    }

    operator fun getValue(thisRef: ManagedObject, property: KProperty<*>): Any? {
        ensureInitialized(thisRef, property)
        return value
    }

    open operator fun setValue(thisRef: ManagedObject, property: KProperty<*>, newValue: Any?) {
        // onChange runs before every early return, so it sees every assignment, including ignored
        // ones.
        onChange?.invoke(thisRef, property, newValue)
        // Once a saved object holds a value, later writes are ignored.
        if (thisRef.isSaved && initialized) {
            return
        }
        // The first value of a saved or inserted object is stored without marking the object
        // updated.
        if (thisRef.isSaved || thisRef.isInserted) {
            value = newValue
            initialized = true
            return
        }

        ensureInitialized(thisRef, property)
        // Writing an equal value leaves the object unmarked.
        if (value == newValue) {
            return
        }
        value = newValue

        // The isUpdated flag ensures the object is added to updatedObjects at most once.
        if (thisRef.isUpdated) {
            return
        }

        thisRef.isUpdated = true

        // A deleted object is flagged as updated but not registered.
        if (thisRef.isDeleted) {
            return
        }

        thisRef.context.updatedObjects.add(thisRef)
    }
}
