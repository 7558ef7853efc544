/*
 * Declares an operation entity that links one Reminder through a one-to-one relationship and
 * carries a forecast flag. Both properties go through delegates keyed by companion PropertyKey
 * objects. After the superclass reset, clearChanged returns the marker to a non-forecast, planned
 * state.
 */
package ru.dalretra.mobile.domain.model.entity

import delegates.PropertyDelegate
import delegates.PropertyKey
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.property.OneToOneRelationship

class ReminderMarker(context: ManagedObjectContext, objectId: ManagedObjectId) : MoneyOperation(context, objectId) {
    var reminder: Reminder by OneToOneRelationship(Statics.reminderGetter)
    var isForecast: Boolean by PropertyDelegate(Statics.isForecastGetter)

    override fun clearChanged() {
        super.clearChanged()
        isForecast = false
        state = State.PLANNED
    }

    companion object Statics {
        /**
         * Reads the value back through the delegated property; the cast throws ClassCastException
         * if the key is used with another entity type.
         */
        private val reminderGetter: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as ReminderMarker).reminder
        }

        private val isForecastGetter: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as ReminderMarker).isForecast
        }

        fun getReminderGetter() = reminderGetter
        fun getIsForecastGetter() = isForecastGetter
    }
}

// Another name under which the code imports this entity.
typealias ReminderMarker2 = ReminderMarker
