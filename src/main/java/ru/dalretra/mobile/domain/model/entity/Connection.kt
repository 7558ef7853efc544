/*
 * Models a connection entity as a managed object: a linked company, a plugin string, a status, an
 * auto-scrape schedule and the dates of the last scrape and the last successful scrape. Each field
 * is a delegated property built from a private key in the companion object. Each key's read casts
 * the object back to Connection and returns that same field, so code that holds only a key can
 * still read the value. The public xxxProperty() functions hand those keys out. clearChanged runs
 * the base class step first and then puts five of the fields back to their defaults.
 */
package ru.dalretra.mobile.domain.model.entity

import delegates.PropertyDelegate
import delegates.PropertyKey
import app.budget.Place as Company
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.property.OneToOneRelationship
import ru.dalretra.mobile.platform.PlatformDate

class Connection(context: ManagedObjectContext, objectId: ManagedObjectId) : ManagedObject(context, objectId) {

    var company by OneToOneRelationship<Connection, Company>(companyRef)

    var title by PropertyDelegate<Connection, String?>(titleRef)

    /**
     * Non-null, and clearChanged leaves it alone, so a reset connection keeps its plugin.
     */
    var plugin by PropertyDelegate<Connection, String>(pluginRef)

    var status by PropertyDelegate<Connection, Status>(statusRef)

    var autoScrape by PropertyDelegate<Connection, AutoScrape>(autoScrapeRef)

    var lastScrapeDate by PropertyDelegate<Connection, PlatformDate?>(lastScrapeDateRef)

    var lastScrapeSuccessDate by PropertyDelegate<Connection, PlatformDate?>(lastScrapeSuccessDateRef)

    /**
     * After the base step, the nullable fields become null, status becomes INVALID_PREFERENCES and
     * autoScrape becomes DISABLED; company and plugin keep their values.
     */
    override fun clearChanged() {
        super.clearChanged()
        title = null
        status = Status.INVALID_PREFERENCES
        autoScrape = AutoScrape.DISABLED
        lastScrapeDate = null
        lastScrapeSuccessDate = null
    }

    /**
     * Статус подключения
     */
    enum class Status {

        /**
         * Все хорошо.
         */
        OK,

        ERROR,

        /**
         * The status that clearChanged assigns on reset.
         */
        INVALID_PREFERENCES,

        /**
         * Произошла ошибка записи в хранилище ключей
         */
        KEYCHAIN_ERROR,

        /**
         * Плагин запросил у пользователя параметры, необходимые для дальнейшей загрузки данных
         */
        USER_INPUT_REQUESTED
    }

    /**
     * Настройка автоматической загрузки.
     */
    enum class AutoScrape {
        /**
         * The schedule that clearChanged assigns on reset.
         */
        DISABLED,
        EVERY_MORNING,
        EVERY_EVENING,
        PERIODICAL
    }

    companion object {
        /**
         * Every key's read casts to Connection, so passing it another ManagedObject subtype throws
         * ClassCastException.
         */
        private val companyRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as Connection).company

        }

        fun companyProperty() = companyRef

        private val titleRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as Connection).title

        }

        fun titleProperty() = titleRef

        private val pluginRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as Connection).plugin

        }

        fun pluginProperty() = pluginRef

        private val statusRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as Connection).status

        }

        fun statusProperty() = statusRef

        private val autoScrapeRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as Connection).autoScrape

        }

        fun autoScrapeProperty() = autoScrapeRef

        private val lastScrapeDateRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as Connection).lastScrapeDate

        }

        fun lastScrapeDateProperty() = lastScrapeDateRef

        private val lastScrapeSuccessDateRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as Connection).lastScrapeSuccessDate

        }

        fun lastScrapeSuccessDateProperty() = lastScrapeSuccessDateRef

    }

}
