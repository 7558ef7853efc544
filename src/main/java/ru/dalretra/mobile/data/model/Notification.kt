/*
 * Notification is a stored record with a date, a type, a shown date and a message, and each field
 * is kept through the Property delegate. Inserting one clears date, shown and message, but the
 * type must be set by whoever creates it. Filter narrows a fetch by sets of allowed dates and
 * shown dates. The companion object looks up the user's existing notifications and inserts one for
 * each wizard banner type that is still missing.
 */
package ru.dalretra.mobile.data.model

import ru.dalretra.mobile.platform.PlatformDate as Date
import ru.dalretra.mobile.platform.IdGenerator

class Notification(context: ManagedObjectContext, objectId: ManagedObjectId) : ManagedObject(context, objectId) {
    var date: Date? by Property<Date?>()

    var type: Type by Property<Type>()

    var shown: Date? by Property<Date?>()

    var message: String? by Property<String?>()

    /**
     * Resets the three nullable fields on a new object. Since the object is inserted, Property
     * stores these values without marking it updated.
     */
    override fun awakeFromInsert() {
        super.awakeFromInsert()

        date = null
        shown = null
        message = null
    }

    class Filter : ManagedObject.Filter<Notification> {
        var date: MutableSet<Date> = mutableSetOf()
        var shown: MutableSet<Date> = mutableSetOf()

        constructor() : super()

        constructor(filter: Filter) : super(filter) {
            date = filter.date.toMutableSet()
            shown = filter.shown.toMutableSet()
        }

        /**
         * An empty set means no limit on that field. A non-empty set needs an exact match, so a
         * notification whose date is null never passes a non-empty date set.
         */
        override fun test(managedObject: Notification): Boolean {
            if (!super.test(managedObject)) {
                return false
            }
            if (!date.isEmpty()) {
                if (!date.contains(managedObject.date)) return false
            }
            if (!shown.isEmpty()) {
                if (!shown.contains(managedObject.shown)) return false
            }
            return true
        }

    }

    enum class Type {
        EXPIRED,
        WIZARD_ACCOUNTS,
        WIZARD_TRANSACTIONS,
        WIZARD_ACTUALIZATION,
        WIZARD_PLANNED,
        WIZARD_USERS,
        WIZARD_TUTORIAL,
        WIZARD_IMPORT,
        WIZARD_IMPORT_SMS,
        IMPORTED,
        RATE_US,
        BANNER_CONNECT_BANK,
        BANNER_ADD_ACCOUNTS,
        BANNER_ADD_TRANSACTIONS,
        BANNER_PUSH_NOTIFICATIONS,
        BANNER_BLACK_FRIDAY,
        BANNER_NEW_YEAR,
        PENDING_BALANCE_DIFF
    }

    companion object {
        val wizardBanners = setOf(
                Type.BANNER_CONNECT_BANK,
                Type.BANNER_ADD_ACCOUNTS,
                Type.BANNER_ADD_TRANSACTIONS,
                Type.BANNER_PUSH_NOTIFICATIONS
        )

        // Inserts a notification for every wizard banner the user does not have yet
        fun scheduleWizardNotifications(context: ManagedObjectContext) {
            val filter = Filter().apply {
                user = context.findUser().id
            }
            // The filter sets only the user, so every notification of that user is fetched,
            // whatever its type. For example, if RATE_US and BANNER_ADD_ACCOUNTS exist, the other
            // three banners are inserted.
            val existingWizardNotificationsTypes = context.fetch(FetchRequest<Notification>(filter))
                .map { it.type }
                .toSet()
            (wizardBanners - existingWizardNotificationsTypes).forEach { type ->
                val notification = context.insertObject(
                    ManagedObjectId(
                        model = Model.of<Notification>(),
                        id = IdGenerator.randomId()
                    )
                )
                // The type is set right after insert because awakeFromInsert leaves it unset.
                notification.type = type
            }
        }
    }
}
