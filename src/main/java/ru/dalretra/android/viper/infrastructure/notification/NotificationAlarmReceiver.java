package ru.dalretra.android.viper.infrastructure.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Бродкаст-ресивер, который срабатывает по расписанию и сигнализирует про необходимость отправить напоминания.
 */
public class NotificationAlarmReceiver extends BroadcastReceiver {

    // расписание событий
    private static final NotificationTime[] notificationTimes = {
            new NotificationTime(11, 0),
            new NotificationTime(11, 10),
            new NotificationTime(21, 0)
    };

    /**
     * Достаёт из интента необходимое время уведомлений
     *
     * @param intent - интент
     * @return время напоминаний из интента
     */
    private String getNotificationHour(Intent intent) {
        if (intent.hasExtra("notificationHour")) {
            return intent.getStringExtra("notificationHour");
        }

        // Returns null when the intent has no hour extra, and that null is passed on to the
        // service.
        return null;
    }

    /**
     * Создаёт PendingIntent
     *
     * @param context - контекст
     * @param time - время напоминания
     * @return PendingIntent
     */
    private static PendingIntent createPendingIntent(Context context, NotificationTime time) {
        final Intent intent = new Intent(context, NotificationAlarmReceiver.class);
        // Each time gets its own action, so the three PendingIntents are distinct even with
        // request code 0; intents that differ only in extras would match and replace one another.
        intent.setAction("ru.dalretra.android.notify" + time.toString());
        intent.putExtra("notificationHour", time.toString());
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per time and refreshes its extra, so
        // cancel() below matches what scheduleAlarm() registered.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Вычисляет ближайший момент срабатывания напоминания после текущего времени
     *
     * @param now - текущее время
     * @param time - время напоминания
     * @return время следующего напоминания
     */
    private static long computeNextTriggerMillis(Calendar now, NotificationTime time) {
        Calendar triggerTime = GregorianCalendar.getInstance();
        triggerTime.setTime(now.getTime());

        // Seconds and milliseconds are cleared so the alarm fires at the exact minute.
        triggerTime.set(Calendar.MILLISECOND, 0);
        triggerTime.set(Calendar.SECOND, 0);
        triggerTime.set(Calendar.MINUTE, time.getMinute());
        triggerTime.set(Calendar.HOUR_OF_DAY, time.getHour());

        // A time equal to now counts as passed and moves to tomorrow, so the alarm never fires
        // again in the same minute. Example: at 11:00:00.000 the 11:00 slot is set for 11:00 the
        // next day.
        if (!triggerTime.after(now)) {
            triggerTime.add(Calendar.DAY_OF_MONTH, 1);
        }

        return triggerTime.getTimeInMillis();
    }

    /**
     * Отменить все напоминания и запланировать их заново
     *
     * @param context - контекст
     */
    public static void scheduleAll(Context context) {
        // Cancelling first keeps repeated calls from stacking duplicate alarms.
        cancelAll(context);

        final AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            for (NotificationTime time : notificationTimes) {
                scheduleAlarm(context, manager, time);
            }
        }
    }

    /**
     * Запланировать напоминание
     *
     * @param context - контекст
     * @param manager - менеджер аларма
     * @param time - время напоминания
     */
    private static void scheduleAlarm(Context context, AlarmManager manager, NotificationTime time) {
        long nextTriggerMillis = computeNextTriggerMillis(Calendar.getInstance(), time);
        final PendingIntent pi = createPendingIntent(context, time);

        // Before KitKat set() is already exact. From KitKat exact delivery needs setExact(), and
        // from M setExactAndAllowWhileIdle() is also needed to fire in Doze.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            manager.set(AlarmManager.RTC_WAKEUP, nextTriggerMillis, pi);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            manager.setExact(AlarmManager.RTC_WAKEUP, nextTriggerMillis, pi);
        } else {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTriggerMillis, pi);
        }
    }

    /**
     * Отменить напоминания
     *
     * @param context - контекст
     */
    public static void cancelAll(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            for (NotificationTime time : notificationTimes) {
                manager.cancel(createPendingIntent(context, time));
            }
        }
    }

    /**
     * Бродкаст-ресивер сработал: запланировать ещё, отправить напоминание.
     *
     * @param context - контекст
     * @param intent - интент
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms fire only once, so each firing reschedules every time for its next occurrence.
        scheduleAll(context);
        ContextCompat.startForegroundService(context, NotificationService.createIntent(context, getNotificationHour(intent)));
    }
}
