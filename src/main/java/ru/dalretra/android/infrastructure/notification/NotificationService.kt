/*
 * Runs one background notification task once a user session is present. The session cache is
 * loaded first, and nothing happens without a current user. Only then are the two lateinit
 * services injected from the app component and the chosen Task dispatched.
 */
package ru.dalretra.android.infrastructure.notification

import kotlinx.serialization.Serializable
import payoff.PayoffNotifier
import ru.dalretra.android.DalreTra
import ru.dalretra.android.infrastructure.evtenex.EvteNexService
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.viper.domain.notification.Evening21HoursNotificationService
import ru.dalretra.android.viper.domain.notification.Morning11HoursNotificationService
import ru.dalretra.mobile.domain.model.entity.Connection

class NotificationService {

    lateinit var evening21HoursNotificationService: Evening21HoursNotificationService
    lateinit var morning11HoursNotificationService: Morning11HoursNotificationService

    @Serializable
    enum class Task {
        EVENING_SYNC,
        MORNING_SYNC,
        PAYOFF_NOTIFICATION
    }

    suspend fun sendNotifications(task: Task) {
        if (!SessionCache.isLoaded()) {
            SessionCache.ensureInitialized()
        }

        if (SessionCache.getCurrentUser() == null) {
            return
        }
        // Fills the lateinit fields, and reading them before this point throws.
        DalreTra.getAppComponent().injectNotificationService(this)
        when (task) {
            Task.PAYOFF_NOTIFICATION -> PayoffNotifier().send()
            Task.EVENING_SYNC -> {
                EvteNexService().scrapeAndSendNotification(Connection.AutoScrape.EVERY_EVENING)
                evening21HoursNotificationService.execute()
            }
            Task.MORNING_SYNC -> {
                EvteNexService().scrapeAndSendNotification(Connection.AutoScrape.EVERY_MORNING)
                morning11HoursNotificationService.execute()
            }
        }
    }
}
