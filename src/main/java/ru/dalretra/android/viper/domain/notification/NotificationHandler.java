/*
 * Contract for notification sources. Callers check isEnabled, then ask createNotification for a
 * PushNotification, and read the notification id extra key through the shared extras singleton.
 */
package ru.dalretra.android.viper.domain.notification;

import android.content.Context;

public interface NotificationHandler {
    static final NotificationExtras extras = NotificationExtras.INSTANCE;

    boolean isEnabled();

    PushNotification createNotification(Context context, int i);

    public static final class NotificationExtras {

        private static final String notificationIdExtra = "INTENT_EXTRA_NOTIFICATION_ID";

        public final String getNotificationIdExtra() {
            return notificationIdExtra;
        }

        /**
         * Single shared instance; the private constructor keeps others from being created.
         */
        static final NotificationExtras INSTANCE = new NotificationExtras();

        private NotificationExtras() {
        }
    }
}
