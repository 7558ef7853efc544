/*
 * A managed entity tied to one company that holds a plugin name, status, auto-scrape schedule and
 * last scrape date through property delegates. On insertion the optional fields are cleared, the
 * status starts as INVALID_PREFERENCES and scraping starts as DISABLED.
 */
package ru.dalretra.mobile.data.model

import ru.dalretra.mobile.platform.PlatformDate as Date

class Connection(context: ManagedObjectContext, objectId: ManagedObjectId) :
    ManagedObject(context, objectId) {

    var company: Company by OneToOneRelationship()
    var title: String? by Property()
    var plugin: String by Property()
    var status: Status by Property()
    var autoScrape: AutoScrape by Property()
    var lastScrapeDate: Date? by Property()

    override fun awakeFromInsert() {
        super.awakeFromInsert()
        title = null
        status = Status.INVALID_PREFERENCES
        autoScrape = AutoScrape.DISABLED
        lastScrapeDate = null
    }

    enum class Status {
        OK,
        ERROR,
        INVALID_PREFERENCES,
        KEYCHAIN_ERROR,
        USER_INPUT_REQUESTED,
    }

    enum class AutoScrape {
        DISABLED,
        EVERY_MORNING,
        EVERY_EVENING,
        PERIODICAL,
    }

    class Filter : ManagedObject.Filter<Connection>() {
        /**
         * Adds no conditions of its own, so it matches exactly what the base filter matches.
         */
        override fun test(managedObject: Connection): Boolean {
            return super.test(managedObject)
        }
    }
}
