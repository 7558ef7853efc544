package ru.dalretra.mobile.presentation.builder.notification

import android.app.Notification
import amount.Amount
import app.notification.NotificationHelper
import ru.dalretra.android.R
import ru.dalretra.android.notifications.NotificationCenter
import ru.dalretra.android.notifications.sender.NotificationSender
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationType
import ru.dalretra.mobile.domain.interactor.payoffnotification.PayOffNotification
import ru.dalretra.mobile.domain.service.infonotifications.SmartBudgetNotification

/**
 * Turns the notifications the domain computes into system notifications with the app's texts.
 */
class NotificationBuilder(private val center: NotificationCenter, private val sender: NotificationSender) {

    /** Free money for today (per day or for the rest of the month) and what was saved this month. */
    fun build(info: SmartBudgetNotification): Notification {
        val context = center.context
        val title = context.getString(
            if (info.type == FreeMoneyForTodayNotificationType.DAY) {
                R.string.notifications_freeMoneyForToday_day
            } else {
                R.string.notifications_freeMoneyForToday_month
            },
            Amount.format(info.freeSum),
        )
        val text = context.getString(R.string.notifications_freeMoneyForToday_saved, Amount.format(info.savedThisMonth))
        return NotificationHelper.createBaseBuilder(context, 0, title, text).build()
    }

    /** The amount due on an account and the last day of its grace period. */
    fun build(info: PayOffNotification): Notification {
        val context = center.context
        val date = android.text.format.DateFormat.getDateFormat(context).format(java.util.Date(info.payOffDate.timeMillis))
        val title = context.getString(R.string.notifications_payOff_title, info.accountTitle)
        val text = context.getString(R.string.notifications_payOff_content, Amount.format(info.amount), date)
        return NotificationHelper.createBaseBuilder(context, 0, title, text).build()
    }
}
