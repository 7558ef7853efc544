/*
 * Adds a lifecycle state and a date to MoneyObject, each with its own key in the companion object,
 * and turns the operation into a TransactionDate record.
 */
package ru.dalretra.mobile.domain.model.entity

import delegates.PropertyDelegate
import delegates.PropertyKey
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.TransactionDate
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.PlatformDate

abstract class MoneyOperation(context: ManagedObjectContext, objectId: ManagedObjectId) :
    MoneyObject(context, objectId) {

    enum class State {
        INSERTED, DELETED, PLANNED, PROCESSED
    }

    var state by PropertyDelegate<MoneyOperation, State>(stateRef)

    var date by PropertyDelegate<MoneyOperation, PlatformDate>(dateRef)

    companion object {
        private val stateRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as MoneyOperation).state

        }

        fun stateProperty() = stateRef

        private val dateRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as MoneyOperation).date

        }

        fun dateProperty() = dateRef

        /** The name under which fetches and sorts pass the date key. */
        val date: PropertyKey get() = dateRef

    }

    /**
     * created comes from the Transaction itself when this is one, and otherwise from a newly
     * constructed PlatformDate. The id goes through Kotlin's locale-independent lowercase, so ids
     * that differ only in case map to one value.
     */
    fun toRecord() = TransactionDate(
        date = date,
        created = if (this is Transaction) created else PlatformDate(),
        id = id.lowercase()
    )

}
