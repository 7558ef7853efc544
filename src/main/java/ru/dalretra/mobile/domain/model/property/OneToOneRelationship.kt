/*
 * Property delegate for a single related object that gives PropertyDelegate a lambda requiring a
 * non-null value to share the owner's context.
 */
package ru.dalretra.mobile.domain.model.property

import delegates.PropertyDelegate
import delegates.PropertyKey
import ru.dalretra.mobile.domain.model.ManagedObject

class OneToOneRelationship<R : ManagedObject, V : ManagedObject?>(descriptor: PropertyKey) : PropertyDelegate<R, V>(
    descriptor,
    { thisRef, property, value ->
        if (value != null) {
            // Null passes with no context check; a mismatch throws IllegalStateException through
            // check.
            check(value.context == thisRef.context) { "could not set relationship $property to an object not from the same context" }
        }
    }
)
