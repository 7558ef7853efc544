/*
 * Evening reminder that posts a fixed "today" message. It decides whether to fire from transaction
 * counts for today and the two days before. The reminder preference must be on before the counts
 * are looked at.
 */
package ru.dalretra.android.viper.domain.notification.evening

import android.content.Context
import io.reactivex.Single
import reportconfig.NotificationPreferences
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.viper.domain.notification.NotificationHandler
import ru.dalretra.android.viper.domain.notification.PushNotification

class TodaySpendingNotification(private val transactionsCountByDays: Single<ru.dalretra.android.viper.domain.notification.Evening21HoursNotificationService.TransactionsCountData>, private val notificationPreferences: NotificationPreferences): NotificationHandler {

    override fun createNotification(context: Context, id: Int): PushNotification {
        // Title, actions and extras are null here. Ticker, intent and autoCancelable fall back to
        // the PushNotification defaults.
        return PushNotification(
                id,
                null,
                ZenUtils.getString(R.string.notif2day),
                "TAG_2DAY",
                null,
                null
        )
    }

    override fun isEnabled(): Boolean {
        if (!notificationPreferences.isReminderNotificationEnabled) return false

        var show = false

        // The result is read right after subscribe returns, so only a value emitted during
        // subscription changes it. An error leaves it false.
        this.transactionsCountByDays.subscribe({ (todayTransactionsCount, oneDayBeforeTransactionCount, twoDayBeforeTransactionCount) ->
            show = (todayTransactionsCount == 0 && oneDayBeforeTransactionCount > 0) || (todayTransactionsCount + oneDayBeforeTransactionCount == 0 && twoDayBeforeTransactionCount > 0)
        }, {})

        return show
    }

}
