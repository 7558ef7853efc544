/*
 * Holds an empty static hook that the first notification channel creation calls.
 */
package app.notification;

public abstract class NotificationSetup {

    public static void prepareNotifications() {
    }
}
