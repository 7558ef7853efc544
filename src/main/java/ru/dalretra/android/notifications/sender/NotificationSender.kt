package ru.dalretra.android.notifications.sender

import android.app.Notification
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import ru.dalretra.android.DalreTra

/**
 * Posts built notifications to the system under a given tag, id and channel.
 */
class NotificationSender private constructor(private val context: Context) {

    fun show(notification: Notification, tag: String?, id: Int, channelId: String) {
        // The channel is part of the notification from API 26 on, so it is set on a copy.
        val posted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notification.channelId != channelId) {
            Notification.Builder.recoverBuilder(context, notification).setChannelId(channelId).build()
        } else {
            notification
        }
        NotificationManagerCompat.from(context).notify(tag, id, posted)
    }

    companion object {
        @JvmStatic
        fun getInstance(): NotificationSender = NotificationSender(DalreTra.getAppContext())
    }
}
