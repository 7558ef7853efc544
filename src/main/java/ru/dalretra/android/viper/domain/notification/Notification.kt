/*
 * Contract for a push notification: decide whether it applies, then build it with a given id.
 */
package ru.dalretra.android.viper.domain.notification

import android.content.Context

interface Notification {

    companion object {
        val EXTRA_NOTIFICATION_ID = "INTENT_EXTRA_NOTIFICATION_ID"
    }

    fun shouldBeShown(): Boolean

    fun getNotification(context: Context, notificationId: Int): PushNotification
}
