/*
 * Keeps a daily alarm at midnight whose broadcast queues BadgeService to refresh the reminder
 * badge count. scheduleDaily and cancelAlarm build the same PendingIntent, with request code 0 and
 * an explicit intent, so cancel matches the alarm set earlier and rescheduling replaces it.
 */
package ru.dalretra.android.viper.infrastructure.badge;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BadgeAlarmReceiver extends BroadcastReceiver {
    private static PendingIntent createAlarmIntent(Context context) {
        Intent intent = new Intent(context, BadgeAlarmReceiver.class);
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent that matches this intent instead
        // of creating a second one.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void scheduleDaily(Context context) {
        // Cancelling first means repeated scheduling leaves only one alarm.
        cancelAlarm(context);
        // First run at the next midnight, then once a day
        Date date = new Date();
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // Example: at 14:37:22 on the 5th the time becomes 00:00:00 on the 6th, with milliseconds
        // kept from the current time; Calendar handles month and year rollover.
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC fires on wall-clock time without waking a sleeping device, so the broadcast
            // arrives when the device next wakes.
            alarmManager.setRepeating(AlarmManager.RTC,
                    calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY,
                    createAlarmIntent(context));
        }
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(createAlarmIntent(context));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BadgeService.enqueue(context);
        setResultCode(Activity.RESULT_OK);
    }
}
