/*
 * Shows a push notification through NotificationHelper with the held context; randomId yields a
 * whole number from 0 to 99999.
 */
package app.notification

import android.content.Context

import ru.dalretra.android.viper.domain.notification.PushNotification

open class NotificationSender(private val context: Context) {

    fun randomId(): Int = (100000 * Math.random()).toInt()

    open fun send(notification: PushNotification) {
        NotificationHelper.showPushNotification(context, notification)
    }
}
