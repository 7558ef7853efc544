package app.notification;

import android.app.NotificationChannelGroup;

/**
 * Builds notification channel groups for channel setup.
 */
public abstract class NotificationGroupFactory {

    /**
     * Creates a notification channel group with the given id and name.
     */
    public static NotificationChannelGroup createChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }
}
