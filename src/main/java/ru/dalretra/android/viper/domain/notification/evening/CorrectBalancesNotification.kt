/*
 * Shows a reminder when no transactions were counted for the latest three days but some were
 * counted on the day before those. shouldBeShown checks the transaction reminder setting first and
 * then reads the counts from the supplied Single. getNotification returns a fixed body-only
 * notification tagged TAG_3DAY.
 */
package ru.dalretra.android.viper.domain.notification.evening

import android.content.Context
import io.reactivex.Single
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.viper.data.preferences.NotificationPreferences
import ru.dalretra.android.viper.domain.notification.Evening21HoursNotificationService
import ru.dalretra.android.viper.domain.notification.Notification
import ru.dalretra.android.viper.domain.notification.PushNotification

class CorrectBalancesNotification(val transactionsCountByDays: Single<Evening21HoursNotificationService.TransactionsCountData>,
                                  val notificationPreferences: NotificationPreferences) : Notification {

    override fun shouldBeShown(): Boolean {
        // Stays false when the setting is off, when the Single fails (the error handler does
        // nothing), or when the Single has not emitted by the time subscribe returns.
        var show = false
        // Example: counts (0, 0, 0, 4) set show to true, while (0, 1, 0, 4) or (0, 0, 0, 0) leave
        // it false.
        if (notificationPreferences.checkNotification(NotificationPreferences.SETTINGS_TRANSACTION_REMINDER_NOTIFICATION)) {
            // No transactions in the last three days, but some the day before
            transactionsCountByDays.subscribe({ (todayCount, oneDayBeforeCount, twoDayBeforeCount, threeDayBeforeCount) ->
                show = todayCount + oneDayBeforeCount + twoDayBeforeCount == 0 && threeDayBeforeCount > 0
            }, {})
        }
        // The lambda only changes this value before the return if the Single emits synchronously
        // inside subscribe.
        return show
    }

    override fun getNotification(context: Context, notificationId: Int): PushNotification {
        return PushNotification(
                notificationId,
                title = null,
                body = ZenUtils.getString(R.string.notif3day),
                tag = "TAG_3DAY",
                actions = null,
                extras = null
        )
    }
}
