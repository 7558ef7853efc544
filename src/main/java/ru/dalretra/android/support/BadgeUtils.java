/*
 * Sets the launcher icon badge count through two mechanisms, ShortcutBadger and the Badge library.
 * A call from any thread is reposted to the main looper, and then both mechanisms are tried one
 * after the other. Each one's failures are swallowed so that one failing does not keep the other
 * from running.
 */
package ru.dalretra.android.support;

import android.content.Context;
import android.os.Looper;

import com.qs.samsungbadger.Badge;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.EnterActivity;

public class BadgeUtils {

    public static void setBadge(final Context context, final int count) {
        // Off the main thread the call re-posts itself, and the repeated call takes the else
        // branch on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DalreTra.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    setBadge(context, count);
                }
            });
        } else {
            try {
                ShortcutBadger.setBadge(context, count);
            } catch (ShortcutBadgeException e) {
            }
            try {
                setTWLauncherBadge(context, count);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates a badge entry only for a nonzero count when none exists. An existing entry is
     * updated, and on a count of 0 all badge entries are then deleted; no entry plus a count of 0
     * does nothing.
     */
    private static void setTWLauncherBadge(Context context, int badgeCount) {
        if (Badge.isBadgingSupported(context)) {
            Badge badge = Badge.getBadge(context);
            if (badge == null && badgeCount != 0) {
                badge = new Badge();
                badge.mPackage = context.getPackageName();
                // The badge is tied to EnterActivity.
                badge.mClass = EnterActivity.class.getName();
                badge.mBadgeCount = badgeCount;
                badge.save(context);
            } else if (badge != null) {
                badge.mBadgeCount = badgeCount;
                badge.update(context);
                if (badgeCount == 0) {
                    Badge.deleteAllBadges(context);
                }
            }
        }
    }
}
