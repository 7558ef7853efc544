/*
 * Declares a model entity with no fields of its own, whose filter applies only the base
 * ManagedObject test.
 */
package ru.dalretra.mobile.data.model

class Challenge internal constructor(
    context: ManagedObjectContext,
    objectId: ManagedObjectId
) : ManagedObject(context, objectId) {

    class Filter : ManagedObject.Filter<Challenge>() {
        override fun test(managedObject: Challenge): Boolean = super.test(managedObject) &&
            super.test(managedObject)
    }
}
