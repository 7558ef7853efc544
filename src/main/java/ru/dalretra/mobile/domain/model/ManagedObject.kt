package ru.dalretra.mobile.domain.model

import ru.dalretra.mobile.platform.PlatformDate
import delegates.PropertyDelegate
import delegates.PropertyKey

/**
 * Base class for all managed objects (entities) in the data layer.
 */
abstract class ManagedObject protected constructor(
    context: ManagedObjectContext,
    objectId: ManagedObjectId
) {
    companion object {
        /** Key for 'id' property, same as 'ManagedObject::id'. */
        val idKey: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = managedObject.id
        }

        /** Key for 'changed' property, same as 'ManagedObject::changed'. */
        val changedKey: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = managedObject.changed
        }

        /** The name under which fetches and sorts pass [idKey]. */
        val id: PropertyKey get() = idKey
    }

    /**
     * Held strongly: a fault loads its properties through its context, which may be read after the
     * code that fetched the object has let go of the context (a weak hold lost it to the collector).
     */
    private val _context: ManagedObjectContext? = context

    var isInserted: Boolean = false

    var isUpdated: Boolean = false

    var isDeleted: Boolean = false

    /**
     * Separate from deleted; the shown code only stores these lifecycle flags and never sets them
     * itself.
     */
    var isPendingDelete: Boolean = false

    var isSaved: Boolean = false

    /** ManagedObjectContext instance to which this managed object belongs to. */
    val context: ManagedObjectContext
        get() = this._context!!

    /** ID of managed object. */
    val objectId: ManagedObjectId
    val id: String

    var changed: PlatformDate? by PropertyDelegate(changedKey)

    /**
     * Clear the 'changed' property.
     */
    open fun clearChanged() {
        // Writes through the changedKey delegate, so subclasses overriding this should still call
        // it to reset the shared property.
        this.changed = null
    }

    /**
     * Runs after the property initializers above, so id is always taken from the same objectId
     * passed to the constructor.
     */
    init {
        this.objectId = objectId
        this.id = objectId.id
    }
}
