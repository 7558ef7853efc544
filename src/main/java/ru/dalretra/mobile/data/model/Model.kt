/*
 * Enumerates the kinds of managed object and maps each supported ManagedObject class to its kind.
 */
package ru.dalretra.mobile.data.model

import kotlin.reflect.KClass

public enum class Model {
    ACCOUNT,
    BUDGET,
    COMPANY,
    CONNECTION,
    INSTRUMENT,
    MERCHANT,
    REMINDER,
    REMINDER_MARKER,
    TAG,
    TRANSACTION,
    USER,
    NOTIFICATION,
    TRANSACTION_FILTER,
    CHALLENGE;

    public companion object {
        /**
         * Classes are matched by equality, so only the fourteen listed classes resolve; any other
         * class, even a subclass of one of them, throws UnsupportedOperationException.
         */
        public fun of(clazz: KClass<out ManagedObject>): Model = when (clazz) {
            Account::class -> ACCOUNT
            Budget::class -> BUDGET
            Company::class -> COMPANY
            Connection::class -> CONNECTION
            Instrument::class -> INSTRUMENT
            Merchant::class -> MERCHANT
            Reminder::class -> REMINDER
            ReminderMarker::class -> REMINDER_MARKER
            Tag::class -> TAG
            Transaction::class -> TRANSACTION
            User::class -> USER
            Notification::class -> NOTIFICATION
            TransactionFilter::class -> TRANSACTION_FILTER
            Challenge::class -> CHALLENGE
            else -> throw UnsupportedOperationException("unsupported model class $clazz")
        }
    }
}
