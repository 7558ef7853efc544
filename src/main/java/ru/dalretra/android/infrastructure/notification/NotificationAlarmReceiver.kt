/*
 * Cancels this receiver's alarms and handles their broadcasts. Each alarm is identified by a
 * PendingIntent whose action and "notificationHour" extra carry a NotificationTime string.
 * rescheduleAlarms rebuilds the same intent to cancel the alarm, and onReceive parses the extra
 * back and compares it with the jittered times. The jittered times are looked up first, and the
 * plain times are only cleared when no jittered one is still registered.
 */
package ru.dalretra.android.infrastructure.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

class NotificationAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val notificationHour = intent.getStringExtra("notificationHour")
        // A missing extra makes parse return null, so the broadcast is ignored.
        val time = NotificationTime.parse(notificationHour) ?: return
        val times = jitteredAlarmTimes
        when (time) {
            times[0] -> NotificationService.Task.Companion
            times[1] -> NotificationService.Task.Companion
            times[2] -> NotificationService.Task.Companion
        }
    }

    companion object {

        private val alarmTimes = arrayOf(
                NotificationTime(11, 0, 0),
                NotificationTime(11, 10, 0),
                NotificationTime(21, 0, 0)
        )

        private val jitteredAlarmTimes = arrayOf(
                NotificationTime(11, 0, 3600000),
                NotificationTime(11, 30, 0),
                NotificationTime(21, 0, 3600000)
        )

        @JvmStatic
        fun rescheduleAlarms(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Records whether any jittered PendingIntent still existed, which decides whether the
            // plain times are also cleared.
            var foundAny = false
            for (time in jitteredAlarmTimes) {
                createPendingIntent(context, time, false)?.let {
                    alarmManager.cancel(it)
                    foundAny = true
                }
            }
            if (!foundAny) {
                for (time in alarmTimes) {
                    // FLAG_UPDATE_CURRENT creates the PendingIntent when it is absent, so a
                    // non-null one comes back here and is cancelled whether or not its alarm was
                    // ever set.
                    createPendingIntent(context, time, true)?.let {
                        alarmManager.cancel(it)
                    }
                }
            }
        }

        // Without repeat, only an already existing PendingIntent is looked up (FLAG_NO_CREATE)
        private fun createPendingIntent(context: Context, time: NotificationTime, repeat: Boolean): PendingIntent? {
            val intent = Intent(context, NotificationAlarmReceiver::class.java).apply {
                // The time is part of the action, so each time gives a distinct intent even though
                // the request code is always 0. For example, the first jittered time yields the
                // action "ru.dalretra.android.notify11:00±3600000".
                action = "ru.dalretra.android.notify" + time
                putExtra("notificationHour", time.toString())
            }
            return PendingIntent.getBroadcast(context, 0, intent, when {
                // FLAG_IMMUTABLE exists only from API 23 (M), so older versions get the same
                // create or lookup flag without it.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && repeat -> PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !repeat -> PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE
                repeat -> PendingIntent.FLAG_UPDATE_CURRENT
                else -> PendingIntent.FLAG_NO_CREATE
            })
        }
    }
}
