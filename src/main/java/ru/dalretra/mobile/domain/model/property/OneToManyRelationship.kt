/*
 * Property delegate for list-valued relationships that gives PropertyDelegate a lambda checking
 * every element against the owner's context.
 */
package ru.dalretra.mobile.domain.model.property

import delegates.PropertyDelegate
import delegates.PropertyKey
import ru.dalretra.mobile.domain.model.ManagedObject

class OneToManyRelationship<R : ManagedObject, V : List<ManagedObject>?>(descriptor: PropertyKey) : PropertyDelegate<R, V>(
    descriptor,
    { thisRef, property, value ->
        value?.forEach {
            // A null list skips the loop and an empty list passes; the first element from another
            // context throws IllegalStateException.
            check(it.context == thisRef.context) { "could not set one-to-many relationship $property to an object not from the same context" }
        }
    }
)
