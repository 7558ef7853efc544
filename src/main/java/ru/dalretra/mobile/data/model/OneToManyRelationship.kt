/*
 * A delegate for a list relation that rejects any element from another context.
 */
package ru.dalretra.mobile.data.model

class OneToManyRelationship<T : ManagedObject> : Property<List<T>?>({ thisRef, property, value ->
    if (value != null) {
        for (obj in value) {
            if (obj.context != thisRef.context) {
                throw IllegalStateException("could not set one-to-many relationship $property to an object not from the same context")
            }
        }
    }
})
