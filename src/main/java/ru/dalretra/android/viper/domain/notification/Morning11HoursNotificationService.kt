/*
 * Shows the morning free-money notification once the local data is fresh enough. `execute` first
 * suspends until a sync finishes, but only when the last sync is over an hour old. It then stops
 * if notifications are disabled at the system level. Last, it shows the notification only when the
 * user's preference is set to the morning option.
 */
package ru.dalretra.android.viper.domain.notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.session.SessionStorage
import freemoney.FreeMoneyForTodayNotifier
import reportconfig.NotificationPreferences
import ru.dalretra.android.controlaouth.DalreTraAPI
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationState
import ru.dalretra.mobile.platform.PlatformDate
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class Morning11HoursNotificationService(private val context: Context, private val notificationPreferences: NotificationPreferences) {

    suspend fun execute() {
        calculateMorningNotifications()
    }

    private suspend fun calculateMorningNotifications() {
        // The sync runs before the permission and preference checks, so it happens even when
        // nothing will be shown.
        awaitSyncIfStale()
        if (!areNotificationsEnabled()) return

        if (notificationPreferences.freeMoneyForTodayNotificationState == FreeMoneyForTodayNotificationState.IN_MORNING) {
            FreeMoneyForTodayNotifier().show()
        }
    }

    // Runs a synchronization first when the last one is more than an hour old
    private suspend fun awaitSyncIfStale() = suspendCoroutine<Unit> { continuation ->
        val now = PlatformDate().timeMillis / 1000
        // Both timestamps are divided by 1000, so the comparison uses whole seconds.
        val lastSyncSeconds = SessionStorage.getDateTimeLastSynchronized() / 1000
        val thresholdSeconds = 60 * 60L

        // Strictly greater: with the last sync 3600 s ago this is false, and at 3601 s it is true.
        if (now - lastSyncSeconds > thresholdSeconds) {
            DalreTraAPI.sync(object : DalreTraAPI.SyncListener() {
                override fun report(s: String?, status: DalreTraAPI.SyncStatus?) {
                    // Resumes whatever the status or message, so a failed sync still lets the
                    // checks go on.
                    continuation.resume(Unit)
                }
            })
        } else {
            continuation.resume(Unit)
        }
    }

    fun areNotificationsEnabled() = NotificationManagerCompat.from(context).areNotificationsEnabled()

}
