package ru.dalretra.android.viper.infrastructure.notification

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.notification.NotificationHelper
import ru.dalretra.android.R
import ru.dalretra.android.viper.domain.notification.PushNotification
import kotlin.random.Random

/**
 * Posts the notifications of the VIPER modules on the app's "default" channel.
 */
class PushNotificationManager(private val context: Context) {
    private val manager get() = NotificationManagerCompat.from(context)

    fun getRandomId(): Int = Random.nextInt(100000)

    /** The evening notification keeps one id, so a new one replaces the last. */
    fun getChannelId(): Int = 21

    fun send(id: Int, notification: Notification) = manager.notify(id, notification)

    /** Shown as the app shows its pushes: a tap opens the main screen with the notification's tag. */
    fun notify(notification: PushNotification) = NotificationHelper.showPushNotification(context, notification)

    fun sendQuietly(notification: PushNotification) = post(notification, build(notification).setSilent(true))

    fun removeNotification(id: Int) = manager.cancel(id)

    private fun post(notification: PushNotification, builder: NotificationCompat.Builder) =
        manager.notify(notification.tag, notification.id, builder.build())

    private fun build(notification: PushNotification) = NotificationCompat.Builder(context, "default")
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(notification.title)
        .setContentText(notification.body)
        .setTicker(notification.ticker)
        .setContentIntent(notification.pendingIntent)
        .setAutoCancel(notification.autoCancelable)
        .apply { notification.extras?.let { addExtras(it) } }
}
