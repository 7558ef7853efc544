/*
 * Defines a stored notification entity whose date, type, shown time and message are held through
 * PropertyDelegate, each paired with a companion PropertyKey that reads that property back from a
 * ManagedObject. The companion also seeds the store: addMissingTypes fetches every existing
 * Notification and inserts one new object for each requested type not yet present, and addBanners
 * runs it for a fixed set of banner types.
 */
package ru.dalretra.mobile.domain.model.entity

import delegates.PropertyDelegate
import delegates.PropertyKey
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.platform.PlatformDate as Date
import ru.dalretra.mobile.platform.UuidGenerator

class Notification(context: ManagedObjectContext, objectId: ManagedObjectId) :
    ManagedObject(context, objectId) {
    enum class Type {
        EXPIRED, WIZARD_ACCOUNTS, WIZARD_TRANSACTIONS, WIZARD_ACTUALIZATION, WIZARD_PLANNED, WIZARD_USERS, WIZARD_TUTORIAL, WIZARD_IMPORT, WIZARD_IMPORT_SMS, IMPORTED, RATE_US, BANNER_CONNECT_BANK, BANNER_ADD_ACCOUNTS, BANNER_ADD_TRANSACTIONS, BANNER_PUSH_NOTIFICATIONS, BANNER_BLACK_FRIDAY, BANNER_SUPPORTING_SALE_YEAR, BANNER_SUPPORTING_SALE_LIFETIME, BANNER_NEW_YEAR, PENDING_BALANCE_DIFF
    }

    var date: Date? by PropertyDelegate(dateGetter)
    var type: Type by PropertyDelegate(typeGetter)
    var shown: Date? by PropertyDelegate(shownGetter)
    var message: String? by PropertyDelegate(messageGetter)

    /**
     * Runs the base reset first, then nulls the three nullable properties; type is non-null, so it
     * keeps its value.
     */
    override fun clearChanged() {
        super.clearChanged()
        date = null
        shown = null
        message = null
    }


    companion object {

        val dateGetter: PropertyKey = object : PropertyKey {
            // The cast throws ClassCastException if this key is read on any ManagedObject that is
            // not a Notification; the same holds for the three keys below.
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Notification).date
        }
        val typeGetter: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Notification).type
        }
        val shownGetter: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Notification).shown
        }
        val messageGetter: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Notification).message
        }

        /**
         * Only four of the BANNER_ types are listed, so addBanners never creates the sale, holiday
         * or Black Friday banners.
         */
        private val bannerTypes = setOf(
            Type.BANNER_CONNECT_BANK,
            Type.BANNER_ADD_ACCOUNTS,
            Type.BANNER_ADD_TRANSACTIONS,
            Type.BANNER_PUSH_NOTIFICATIONS
        )

        // Creates a notification for each of the given types that has none yet.
        fun addMissingTypes(context: ManagedObjectContext, types: Set<Type>) {
            val notifications = context.fetch<Notification>(FetchRequest())
            // The set difference removes duplicates: with types {A, B} and stored types [B, B],
            // only A gets a new notification.
            for (type in types - notifications.map { it.type }.toSet()) {
                // Each insert gets a fresh UUID-based id, so repeated calls create no id clash;
                // date, shown and message stay unset.
                val instance = context.insert(
                    ManagedObjectId(Model.fromClass(Notification::class), UuidGenerator.newUuid())
                ) as Notification
                instance.type = type
            }
        }

        fun addBanners(context: ManagedObjectContext) = addMissingTypes(context, bannerTypes)
    }
}
