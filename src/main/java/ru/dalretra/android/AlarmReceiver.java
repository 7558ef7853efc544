package ru.dalretra.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Class responding on alarm managed by <code>AlarmManager</code> class
 *
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {
    public AlarmReceiver() {
    }

    /**
     * Unregister a daily alarm provided by <code>AlarmManager</code>
     *
     * @param context current <code>Context</code> instance
     */
    public static void unregister(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getEverydayPendingIntent(context));
    }

    /**
     * Register a daily alarm provided by <code>AlarmManager</code>
     *
     * @param context current <code>Context</code> instance
     */
    public static void register(Context context) {
        // Cancelling first keeps a repeated register from leaving two alarms pending.
        unregister(context);
        // Set the alarm to start at midnight
        Calendar calendar = GregorianCalendar.getInstance();
        // Truncates to today's midnight, which is usually already past, so the first trigger fires
        // at once; milliseconds are not zeroed.
        calendar.setTime(new Date());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // Set alarm and set it to repeating
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; the alarm is delivered when it next wakes.
        am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, getEverydayPendingIntent(context));
    }

    private static PendingIntent getEverydayPendingIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 and an identical intent make register and unregister resolve the same
        // PendingIntent; FLAG_CANCEL_CURRENT replaces any earlier one.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Hands the broadcast to AlarmService under a wake lock, which the service releases when done.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that AlarmService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), AlarmService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
