/*
 * Builds and handles one timeline notification by dispatching on its type to the imported, expired
 * or rate-us handler, each given this service. Handlers read the context, the notification, a date
 * fixed at construction, and a lazily loaded user and account map through the getters.
 * createHandler and handle each build a new handler, so anything shared between the two calls
 * lives only in this service.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications

import ru.dalretra.mobile.data.model.Account
import ru.dalretra.mobile.data.model.ManagedObjectContext
import ru.dalretra.mobile.data.model.Notification
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.platform.PlatformDate as CalendarDay
import ru.dalretra.mobile.platform.DateUtils

class TimelineNotificationService(
    private val context: ManagedObjectContext,
    pluginRepository: PluginRepository,
    configManager: RemoteConfigManager,
    private val notification: Notification
) {

    /**
     * Returns the created notification of the matching handler, or null for any other type.
     */
    fun createHandler(): TimelineNotification? {
        val handler = when (notification.type) {
            Notification.Type.IMPORTED -> {
                ImportedNotificationHandler(this).createNotification()
            }
            Notification.Type.EXPIRED -> {
                ExpiredNotificationHandler(this).createNotification()
            }
            Notification.Type.RATE_US -> {
                RateUsNotificationHandler(this).createNotification()
            }
            else -> {
                null
            }
        }
        return handler
    }

    /**
     * Computed once when the service is built, so every getter call and every handler sees the
     * same truncated date.
     */
    private val notificationsDate = DateUtils.truncate(CalendarDay())
    fun getManagedContext() = context

    fun getNotification() = notification

    fun getNotificationsDate() = notificationsDate

    /**
     * findUser runs only on the first getUser call, and later calls return that same user.
     */
    private val userLazy = lazy { context.findUser() }
    fun getUser() = userLazy.value

    // Accounts of the current user, keyed by account id
    private val accountsLazy = lazy {
        // Built on the first getAccounts call and returned as the same mutable map after that; if
        // an account id repeats, the later account replaces the earlier one.
        mutableMapOf<String, Account>().also { map ->
            context.findAccounts(
                getUser(),
                Account.Filter().apply {
                    // getUser is called twice while building the map, but the lazy user means
                    // findUser still runs only once.
                    role = getUser().id
                }
            ).forEach { map[it.id] = it }
        }
    }

    fun getAccounts() = accountsLazy.value

    /**
     * Other notification types are ignored.
     */
    fun handle() {
        when (notification.type) {
            Notification.Type.IMPORTED -> {
                ImportedNotificationHandler(this).handle()
            }
            Notification.Type.EXPIRED -> {
                ExpiredNotificationHandler(this).handle()
            }
            Notification.Type.RATE_US -> {
                RateUsNotificationHandler(this).handle()
            }
            else -> {
            }
        }
    }
}
