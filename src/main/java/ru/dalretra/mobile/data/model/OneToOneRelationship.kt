/*
 * A delegate for a single relation that rejects an object from another context.
 */
package ru.dalretra.mobile.data.model

class OneToOneRelationship<T : ManagedObject> : Property<T?>({ thisRef, property, value ->
    if (value != null && value.context != thisRef.context) {
        throw IllegalStateException("could not set relationship $property to an object not from the same context")
    }
})
