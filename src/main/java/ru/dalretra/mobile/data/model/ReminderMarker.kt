/*
 * A money operation that links to one Reminder and starts in the PLANNED state. Its Filter can
 * also require certain reminder ids.
 */
package ru.dalretra.mobile.data.model

class ReminderMarker(context: ManagedObjectContext, objectId: ManagedObjectId) : MoneyOperation(context, objectId) {
    var reminder: Reminder by OneToOneRelationship()

    override fun awakeFromInsert() {
        super.awakeFromInsert()

        state = State.PLANNED
    }

    class Filter : MoneyOperation.Filter {
        /**
         * The user and the reminder ids are required. An empty set places no limit on reminders.
         */
        constructor(user: String, reminder: Set<String>) : super() {
            this.reminder = reminder.toSet()
            this.user = user
        }

        constructor(filter: Filter) : super(filter) {
            reminder = filter.reminder.toSet()
        }

        val reminder: Set<String>

        /**
         * Objects that are not ReminderMarker are checked only by the parent filter.
         */
        override fun test(managedObject: MoneyObject): Boolean {
            if (!super.test(managedObject)) {
                return false
            }
            if (managedObject is ReminderMarker) {
                if ((!reminder.isEmpty()) && !reminder.contains(managedObject.reminder.id)) return false
            }
            return true
        }

    }
}
