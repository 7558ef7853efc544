/*
 * Builds, posts, cancels and checks app notifications through the system NotificationManager.
 * buildNotification fills in a default tag and action. Unless the caller supplies a PendingIntent,
 * it also makes one that opens the "open_url" extra or MainActivity. It then passes control to
 * createBaseBuilder, which on API 26+ first creates the channels under the shared channelsCreated
 * flag. show, showWithIconName and showPushNotification build and post in one call, and push
 * notifications reuse the same path with their own id, ticker and actions.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.List;

import ru.dalretra.android.R;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.viper.domain.notification.PushNotification;

/**
 * Contains utility functions that make it easier to manage
 * notifications and notification channels.
 */
public abstract class NotificationHelper {

    /**
     * Indicates whether notification channels have been created.
     */
    private static volatile boolean channelsCreated;

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Returns an unposted builder that the caller must build and post. requestCode goes to the
     * PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras of an existing matching one.
     * Every element of lines must be a String, because the raw list is cast for the loop.
     */
    public static NotificationCompat.Builder buildNotification(Context context, int requestCode, String action, int icon, String title, String text, String tag, Bundle extras, PendingIntent pendingIntent, List lines) {
        // A null tag becomes "default". With a null action as well, the action becomes
        // "notification_default".
        if (tag == null) {
            tag = "default";
        }
        if (action == null) {
            action = "notification_" + tag;
        }
        // When the caller gives a PendingIntent, createContentIntent is skipped, so text, tag and
        // extras reach no intent.
        if (pendingIntent == null) {
            Intent intent = createContentIntent(context, action, text, tag, extras);
            // FLAG_IMMUTABLE exists only from API 23; older versions get FLAG_UPDATE_CURRENT alone.
            pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                    : PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // createBaseBuilder receives the arrow-replaced text and uses it for both the collapsed
        // text and the big text.
        NotificationCompat.Builder builder = createBaseBuilder(context, icon, title, replaceArrows(text)).setContentIntent(pendingIntent);
        // A builder holds one style, so this InboxStyle replaces the BigTextStyle set by
        // createBaseBuilder. With lines, the expanded view shows them instead of the full text.
        if (lines != null && !lines.isEmpty()) {
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            for (String line : (List<String>) lines) {
                style.addLine(replaceArrows(line));
            }
            builder.setStyle(style);
        }
        return builder;
    }

    /**
     * Builds the most basic notification config.
     *
     * @param context App or context.
     * @param icon    Small icon resource, 0 for the default one.
     * @param title   Notification title.
     * @param text    Text shown in the notification.
     * @return basic notification config.
     */
    public static NotificationCompat.Builder createBaseBuilder(Context context, int icon, String title, String text) {
        NotificationCompat.Builder builder;
        // On API 26+ a channel must exist before posting, so channels are created here before any
        // builder is returned. Every builder then targets the "default" channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels(context);
            builder = new NotificationCompat.Builder(context, "default");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        // Zero means "no icon given" and falls back to the app logo.
        if (icon == 0) {
            icon = R.drawable.logo_5_0;
        }

        // The ticker is always the app name here, and a null title also becomes the app name.
        // buildPushNotification may later override the ticker and the auto-cancel setting.
        return builder
                .setSmallIcon(icon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text)).setAutoCancel(true)
                .setWhen(0L)
                .setTicker(context.getResources().getString(R.string.app_name))
                .setContentTitle(title == null
                        ? context.getResources().getString(R.string.app_name)
                        : title)
                .setContentText(text).setDefaults(5);
    }

    /**
     * The push id serves as both the request code and the action suffix, so each id gets its own
     * PendingIntent. For example, id 7 gives the action "notification_7". The push's auto-cancel
     * flag replaces the true set by createBaseBuilder.
     */
    private static NotificationCompat.Builder buildPushNotification(Context context, PushNotification pushNotification) {
        NotificationCompat.Builder builder = buildNotification(context, pushNotification.getId(), "notification_" + pushNotification.getId(), 0,
                pushNotification.getTitle(), pushNotification.getBody(), pushNotification.getTag(), pushNotification.getExtras(),
                pushNotification.getPendingIntent(), null)
                .setAutoCancel(pushNotification.getAutoCancelable());
        // The app-name ticker from createBaseBuilder stays unless the push supplies its own.
        if (pushNotification.getTicker() != null) {
            builder.setTicker(pushNotification.getTicker());
        }
        // The actions list is raw and cast, so each element must be a NotificationCompat.Action.
        if (pushNotification.getActions() != null) {
            for (NotificationCompat.Action notificationAction : (List<NotificationCompat.Action>) pushNotification.getActions()) {
                builder.addAction(notificationAction);
            }
        }
        return builder;
    }

    /**
     * Cancels all notifications that are shown by the application,
     * except the one with id 368404.
     *
     * @param context An ApplicationContext is sufficient.
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager manager = getNotificationManager(context);
        // Listing active notifications needs API 23. On older versions cancelAll runs, which does
        // not spare id 368404.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (StatusBarNotification statusBarNotification : manager.getActiveNotifications()) {
                if (statusBarNotification.getPackageName().equals(context.getPackageName()) && statusBarNotification.getId() != 368404) {
                    manager.cancel(statusBarNotification.getId());
                }
            }
        } else {
            manager.cancelAll();
        }
    }

    /**
     * Cancels the notification whose id is stored in the intent.
     */
    public static void cancelFromIntent(Context context, Intent intent) {
        if (intent != null) {
            // A missing extra reads as -1, which cancelNotification then ignores.
            cancelNotification(context, intent.getIntExtra(ru.dalretra.android.viper.domain.notification.Notification.Companion.getEXTRA_NOTIFICATION_ID(), -1));
        }
    }

    /**
     * Cancels a notification with a particular id.
     *
     * @param id Notification id.
     */
    public static void cancelNotification(Context context, int id) {
        // Negative ids are skipped, including the -1 that cancelFromIntent uses when the extra is
        // absent.
        if (id < 0) {
            return;
        }
        getNotificationManager(context).cancel(id);
    }

    /**
     * A non-empty "open_url" extra gives a bare ACTION_VIEW intent for that URI and drops the
     * action, message, tag and other extras. Otherwise the intent targets MainActivity, and the
     * extras are merged last, so extras keys "msgTag" or "msg" overwrite the tag and message
     * parameters.
     */
    private static Intent createContentIntent(Context context, String action, String message, String tag, Bundle extras) {
        if (extras != null && !TextUtils.isEmpty(extras.getString("open_url"))) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(extras.getString("open_url")));
            return intent;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        intent.putExtra("msgTag", tag);
        intent.putExtra("msg", message);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Checks whether a notification with a specific id is shown.
     * <p/>
     * This method works only on Android M+ (<code>true</code> is returned for lower platform versions).
     *
     * @param id      Notification id.
     * @param context Application context.
     * @return <code>true</code> if a notification is shown, otherwise <code>false</code>.
     */
    public static boolean isNotificationActive(int id, Context context) {
        // Starts as true so that versions before M, which cannot list active notifications, always
        // report active. On M+ it matches by id alone, ignoring tags.
        boolean active = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] activeNotifications = getNotificationManager(context).getActiveNotifications();
            active = false;
            for (StatusBarNotification statusBarNotification : activeNotifications) {
                if (statusBarNotification.getId() == id) {
                    active = true;
                }
            }
        }
        return active;
    }

    private static void createChannels(Context context) {
        // Double-checked locking on the volatile flag. After the first success, later calls skip
        // the lock. The flag is set only at the end, so if creation throws, the next call tries
        // again.
        if (!channelsCreated) {
            synchronized (NotificationHelper.class) {
                if (!channelsCreated) {
                    NotificationChannel channel = new NotificationChannel("default", "Ledgerly", 3);
                    channel.setLockscreenVisibility(0);
                    getNotificationManager(context).createNotificationChannel(channel);
                    // Runs on every first creation per process, and removes a "widget_channel" if
                    // one exists.
                    getNotificationManager(context).deleteNotificationChannel("widget_channel");

                    // Called during the first channel creation, before the group is set up.
                    NotificationSetup.prepareNotifications();

                    // The group must be registered before the free-for-today channel that refers
                    // to it by id.
                    NotificationChannelGroup group = NotificationGroupFactory.createChannelGroup("group_free_money", context.getString(R.string.notifications_freeMoneyChannelGroup));
                    getNotificationManager(context).createNotificationChannelGroup(group);

                    // This channel is silent (null sound) and shows no badge, and it is placed in
                    // the "group_free_money" group.
                    NotificationChannel freeForTodayChannel = new NotificationChannel("free_for_today_channel", context.getString(R.string.notifications_freeForTodayChannel), 1);
                    freeForTodayChannel.setLockscreenVisibility(0);
                    freeForTodayChannel.setSound(null, null);
                    freeForTodayChannel.setShowBadge(false);
                    freeForTodayChannel.setGroup("group_free_money");
                    getNotificationManager(context).createNotificationChannel(freeForTodayChannel);

                    channelsCreated = true;
                }
            }
        }
    }

    /**
     * Replaces the arrow character in the message with "->".
     *
     * @param message Notification message.
     * @return Converted message.
     */
    private static String replaceArrows(String message) {
        if (TextUtils.isEmpty(message)) {
            return message;
        }
        return message.replace("\u2192", "->");
    }

    /**
     * Posting again under the same id replaces the notification already shown.
     */
    public static void notify(Context context, int id, Notification notification) {
        getNotificationManager(context).notify(id, notification);
    }

    /**
     * Shows a notification under a randomly generated id.
     */
    public static void show(Context context, String action, int icon, String title, String text, String tag, Bundle extras) {
        // The random id falls in 0..99999 and is also the request code. For example, 0.123456
        // gives 12345. Two calls may get the same id, and the later one then replaces the earlier.
        int id = (int) (Math.random() * 100000.0d);
        getNotificationManager(context).notify(id, buildNotification(context, id, action, icon, title, text, tag, extras, null, null).build());
    }

    /**
     * Shows a notification whose icon is looked up by drawable name.
     */
    public static void showWithIconName(Context context, String action, String iconName, String title, String text, String tag, Bundle extras) {
        int icon;
        if (iconName != null) {
            // Any Throwable from the lookup, or a null name, leaves the icon at 0, which
            // createBaseBuilder turns into the app logo.
            try {
                icon = ZenUtils.getStaticIntField(R.drawable.class, iconName);
            } catch (Throwable e) {
                icon = 0;
            }
        } else {
            icon = 0;
        }
        show(context, action, icon, title, text, tag, extras);
    }

    /**
     * The notification is posted under the push's own id, so a later push with the same id
     * replaces it.
     */
    public static void showPushNotification(Context context, PushNotification pushNotification) {
        getNotificationManager(context).notify(pushNotification.getId(), buildPushNotification(context, pushNotification).build());
    }
}
