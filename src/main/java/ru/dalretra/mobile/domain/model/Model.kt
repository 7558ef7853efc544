/*
 * Enumerates the entity kinds a managed object context can hold and maps an entity class to its
 * kind. ManagedObjectContext.createObject does the reverse mapping, and its forEachInserted uses
 * fromClass to match inserted objects to a fetch request.
 */
package ru.dalretra.mobile.domain.model

import app.budget.BudgetEntity
import app.budget.Budget2
import app.budget.Instrument2
import app.budget.InstrumentRate2
import app.budget.Merchant2
import app.budget.Place
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.model.entity.Notification
import ru.dalretra.mobile.domain.model.entity.Reminder2
import ru.dalretra.mobile.domain.model.entity.ReminderMarker2
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.entity.User
import kotlin.reflect.KClass

enum class Model {
    ACCOUNT,
    BUDGET,
    CHALLENGE,
    COMPANY,
    CONNECTION,
    INSTRUMENT,
    INSTRUMENT_RATE,
    MERCHANT,
    NOTIFICATION,
    REMINDER,
    REMINDER_MARKER,
    TAG,
    TRANSACTION,
    USER;

    companion object {
        fun fromClass(clazz: KClass<*>): Model {
            // The KClass is matched by exact equality, so a subclass of a listed class, like any
            // other class, falls through to the exception.
            return when (clazz) {
                Account::class -> ACCOUNT
                Budget2::class -> BUDGET
                // BudgetEntity maps to CHALLENGE and Place maps to COMPANY, the same pairings
                // createObject uses.
                BudgetEntity::class -> CHALLENGE
                Place::class -> COMPANY
                Connection::class -> CONNECTION
                Instrument2::class -> INSTRUMENT
                InstrumentRate2::class -> INSTRUMENT_RATE
                Merchant2::class -> MERCHANT
                Notification::class -> NOTIFICATION
                Reminder2::class -> REMINDER
                ReminderMarker2::class -> REMINDER_MARKER
                Tag2::class -> TAG
                Transaction::class -> TRANSACTION
                User::class -> USER
                else -> throw UnsupportedOperationException("unsupported model class $clazz")
            }
        }
    }
}
