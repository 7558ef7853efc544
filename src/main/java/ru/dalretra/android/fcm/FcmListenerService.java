/*
 * Receives Firebase Cloud Messaging pushes and tokens for the app. onMessageReceived hands pushes
 * with the matching origin to ChatSdk. For other pushes it collects known keys from the data map
 * and lets a notification payload override them. It then logs a receive event, shows a local
 * notification and may invalidate cached subscription or remote config data. logNotificationOpen
 * logs the matching open event from an intent, and onNewToken saves each new registration id.
 */
package ru.dalretra.android.fcm;

import android.content.Intent;
import android.os.Bundle;

import app.notification.NotificationHelper;

import chat.ChatSdk;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.domain.Analytics;

public class FcmListenerService extends FirebaseMessagingService {

    /**
     * Logs only when the intent carries a name extra, using the same origin parameter as the
     * receive event.
     */
    public static void logNotificationOpen(Intent intent) {
        String messageName = intent.getStringExtra("name");
        if (messageName != null) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("firebase_event_origin", "zen");
            parameters.put("message_name", messageName);
            Analytics.getInstance().logFirebaseEvent("zen_notification_open", parameters);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String origin = data.get("origin");
        // Returning here skips everything below, including the product and remote config
        // invalidation.
        if (origin != null && origin.equals("helpshift")) {
            ChatSdk.handlePush(data);
            return;
        }
        // Only the key's presence counts; its value is ignored.
        if (data.containsKey("invalidate_products")) {
            DalreTra.getAppComponent().getSubscriptionManager().invalidateSubscriptionCache();
        }
        String name = null;
        String title = null, alert = null, action = null, icon = null, tag = null;
        Bundle dataBundle = null;
        Set<String> keys = data.keySet();
        for (final String key : keys) {
            final String value = data.get(key);
            switch (key) {
                case "data":
                    // ignored
                    break;
                case "action":
                    action = value;
                    break;
                case "title":
                    title = value;
                    break;
                case "alert":
                    alert = value;
                    break;
                case "icon":

                    icon = value;
                    break;
                case "tag":
                    tag = value;
                    break;
                case "name":
                    name = value;
                    // also copied into the bundle
                default:
                    // Created on the first unrecognized key, so a message with only known keys
                    // passes a null bundle on.
                    if (dataBundle == null) {
                        dataBundle = new Bundle();
                    }
                    dataBundle.putString(key, value);
            }
        }

        final RemoteMessage.Notification notification = message.getNotification();
        // When a notification payload exists, all five fields are replaced by its values, nulls
        // included, so data-map values for them are discarded.
        if (notification != null) {
            action = notification.getClickAction();
            title = notification.getTitle();
            alert = notification.getBody();
            icon = notification.getIcon();
            tag = notification.getTag();
        }
        if (name != null) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("firebase_event_origin", "zen");
            parameters.put("message_name", name);
            Analytics.getInstance().logFirebaseEvent("zen_notification_receive", parameters);
        }

        // Example: a data-only message with a name but no title or alert is logged but shows
        // nothing.
        if (title != null || alert != null) {
            NotificationHelper.showWithIconName(DalreTra.getAppContext(), action, icon, title, alert, tag, dataBundle);
        }

        // Read from the bundle because unrecognized keys land there; only the exact string true
        // triggers invalidation.
        if (dataBundle != null && "true".equals(dataBundle.getString("invalidate_remote_config"))) {
            DalreTra.getAppComponent().getRemoteConfigManager().invalidate();
        }
    }

    @Override
    public void onNewToken(String registrationId) {
        super.onNewToken(registrationId);
        DalreTra.saveRegistrationId(registrationId);
    }

}
