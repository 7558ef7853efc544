/*
 * Declares a reminder entity that adds one optional interval property to MoneyObject, stored
 * through a PropertyDelegate keyed by a companion PropertyKey, and clears that interval to null
 * whenever changes are cleared.
 */
package ru.dalretra.mobile.domain.model.entity

import delegates.PropertyDelegate
import delegates.PropertyKey
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.period.PeriodLength

class Reminder(context: ManagedObjectContext, objectId: ManagedObjectId) : MoneyObject(context, objectId) {
    var interval: PeriodLength? by PropertyDelegate(Statics.intervalGetter)

    override fun clearChanged() {
        super.clearChanged()
        // This runs after the superclass reset, so the interval is the value left in place.
        interval = null
    }

    companion object Statics {
        private val intervalGetter: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Reminder).interval
        }
    }
}

// Another name under which the code imports this entity.
typealias Reminder2 = Reminder
