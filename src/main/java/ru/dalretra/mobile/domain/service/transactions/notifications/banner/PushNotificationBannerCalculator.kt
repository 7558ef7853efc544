/*
 * Prompts the user to enable push notifications when they are off and the banner was never shown.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications.banner

import reportconfig.NotificationManager
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Notification

class PushNotificationBannerCalculator(
        private val pushNotificationManager: NotificationManager,
        context: ManagedObjectContext
) : BannerCalculator(context) {
    override fun createBanner(notification: Notification): BannerItem? {
        // Read on every call, even for an already shown notification, because it is evaluated
        // before the shown check.
        val isEnabledPush = pushNotificationManager.areNotificationsEnabled()
        return if (notification.shown == null && !isEnabledPush) {
            BannerItem(
                    id = notification.id,
                    type = BannerItem.Type.PUSH_NOTIFICATIONS
            )
        } else {
            null
        }
    }
}
