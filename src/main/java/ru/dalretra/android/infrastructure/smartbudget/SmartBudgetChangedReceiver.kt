/*
 * Handles a smart-budget change broadcast by queueing the notification service when a user is
 * signed in, and otherwise removing the notification posted under 368404.
 */
package ru.dalretra.android.infrastructure.smartbudget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import ru.dalretra.android.support.SessionCache as SessionHelper

class SmartBudgetChangedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        SessionHelper.initialize()
        if (SessionHelper.getCurrentUser() != null) {
            SmartBudgetNotificationService.start(context)
        } else {
            // This is the ID SmartBudgetNotificationService posts with, so signing out clears that
            // notification.
            NotificationManagerCompat.from(context).cancel(368404)
        }
    }
}
