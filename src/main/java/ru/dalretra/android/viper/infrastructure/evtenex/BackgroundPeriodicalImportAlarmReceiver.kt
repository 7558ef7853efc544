/*
 * Drives periodic background imports with a one-shot alarm that reschedules itself. Each time the
 * broadcast arrives, onReceive books the next alarm and then enqueues a PERIODICAL import in
 * EvteNexService, so the chain continues whatever that import does. scheduleAlarm picks the next
 * time with nextAlarmTime, which keeps alarms inside an 08:00–23:00 window. cancelAlarm drops any
 * pending alarm by rebuilding the same PendingIntent.
 */
package ru.dalretra.android.viper.infrastructure.evtenex

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import ru.dalretra.android.support.SessionHelper
import ru.dalretra.mobile.data.model.Connection

class BackgroundPeriodicalImportAlarmReceiver() : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        scheduleAlarm(context)
        EvteNexService.startImport(context, Connection.AutoScrape.PERIODICAL)
        setResultCode(Activity.RESULT_OK)
    }

    companion object {
        /**
         * Request code 0 and the same explicit intent each time make scheduling and cancelling
         * refer to one alarm; FLAG_UPDATE_CURRENT reuses the existing PendingIntent.
         */
        private fun getAlarmPendingIntent(context: Context): PendingIntent {
            return PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, BackgroundPeriodicalImportAlarmReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        /**
         * Returns now plus 20 minutes, moved into the 08:00–23:00 window: at 22:50 the target
         * 23:10 passes 23:00 and becomes 08:00 the next day; at 06:00 the target 06:20 becomes
         * 08:00 the same day; at 12:00 it stays 12:20.
         */
        fun nextAlarmTime(now: Date): Calendar {
            val calendarExpect = GregorianCalendar.getInstance()
            calendarExpect.time = now
            calendarExpect.add(Calendar.MINUTE, 20)
            val calendarStart = GregorianCalendar.getInstance()
            calendarStart.time = now
            calendarStart.set(Calendar.HOUR_OF_DAY, 8)
            calendarStart.set(Calendar.MINUTE, 0)
            calendarStart.set(Calendar.SECOND, 0)
            calendarStart.set(Calendar.MILLISECOND, 0)
            val calendarEnd = GregorianCalendar.getInstance()
            calendarEnd.time = now
            calendarEnd.set(Calendar.HOUR_OF_DAY, 23)
            calendarEnd.set(Calendar.MINUTE, 0)
            calendarEnd.set(Calendar.SECOND, 0)
            calendarEnd.set(Calendar.MILLISECOND, 0)

            if (calendarExpect.time > calendarEnd.time) {
                calendarExpect.time = calendarStart.time
                calendarExpect.add(Calendar.DAY_OF_MONTH, 1)
            } else if (calendarExpect.time < calendarStart.time) {
                calendarExpect.time = calendarStart.time
            }
            return calendarExpect
        }

        fun scheduleAlarm(context: Context) {
            // Cancelling first leaves only one pending alarm.
            cancelAlarm(context)

            val lastAlarmOffset = SessionHelper.lastAlarmOffset()
            // When the stored offset equals 28, the window is ignored and the alarm fires 20
            // minutes from now at any hour.
            val calendarNext = if (lastAlarmOffset != null && lastAlarmOffset == 28L) {
                val calendarExpect = GregorianCalendar.getInstance()
                calendarExpect.time = Date()
                calendarExpect.add(Calendar.MINUTE, 20)
                calendarExpect
            } else {
                nextAlarmTime(Date())
            }

            // RTC uses wall-clock time and does not wake the device; from KitKat on, set may be
            // deferred, so setExact is used there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                (context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.let {
                    it.set(
                        AlarmManager.RTC,
                        calendarNext.timeInMillis,
                        getAlarmPendingIntent(context)
                    )
                }
            } else {
                (context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.let {
                    it.setExact(
                        AlarmManager.RTC,
                        calendarNext.timeInMillis,
                        getAlarmPendingIntent(context)
                    )
                }
            }
        }

        @JvmStatic
        fun cancelAlarm(context: Context) {
            (context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.cancel(getAlarmPendingIntent(context))
        }
    }
}
