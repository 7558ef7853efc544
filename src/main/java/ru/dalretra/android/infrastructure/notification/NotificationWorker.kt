/*
 * Runs each notification task as one-time WorkManager work and enqueues the next run after each
 * one. schedule clears old alarms and enqueues every task under its own unique name. doWork
 * decodes the task ordinal, hands it to NotificationService, and then computes the next delay.
 * Sync tasks start at a random moment within an hour centred on their target time, while the
 * payoff notification uses a fixed time.
 */
package ru.dalretra.android.infrastructure.notification

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import ru.dalretra.android.infrastructure.notification.NotificationService.Task
import java.util.Calendar
import java.util.Random
import java.util.concurrent.TimeUnit

class NotificationWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val taskId = inputData.getInt("task", -1)
        // A missing "task" key reads as -1, and any ordinal outside Task fails the work without
        // scheduling another run.
        if (taskId < 0 || taskId >= Task.values().size) {
            return Result.failure()
        }
        val task = Task.values()[taskId]
        val sender = NotificationService()
        sender.sendNotifications(task)
        // Appended under the same unique name: this work still holds it, so the next run waits for it to end.
        scheduleWork(applicationContext, task, secondsUntilRun(task), ExistingWorkPolicy.APPEND_OR_REPLACE)
        return Result.success()
    }

    companion object {

        private val allTasks = listOf(Task.MORNING_SYNC, Task.PAYOFF_NOTIFICATION, Task.EVENING_SYNC)

        /**
         * Width of the random window in minutes, centred on the target time; 0 means a fixed time.
         */
        private fun randomWindowMinutes(task: Task): Long = when (task) {
            Task.PAYOFF_NOTIFICATION -> 0
            Task.MORNING_SYNC, Task.EVENING_SYNC -> 60
        }

        private fun secondsUntilRun(task: Task): Long {
            val now = Calendar.getInstance()
            // Integer division drops leftover milliseconds, so the delay is rounded down to whole
            // seconds.
            return (nextRunTimeMillis(now, task) - now.timeInMillis) / 1000
        }

        private fun nextRunTimeMillis(now: Calendar, task: Task): Long {
            val hour: Int
            val minutes: Int
            when (task) {
                Task.MORNING_SYNC -> {
                    hour = 11
                    minutes = 0
                }
                Task.PAYOFF_NOTIFICATION -> {
                    hour = 11
                    minutes = 40
                }
                Task.EVENING_SYNC -> {
                    hour = 21
                    minutes = 0
                }
            }
            val alarm = Calendar.getInstance()
            // Starts from the current date so only the time of day is replaced below.
            alarm.time = now.time
            alarm[Calendar.MILLISECOND] = 0
            alarm[Calendar.SECOND] = 0
            alarm[Calendar.MINUTE] = minutes
            alarm[Calendar.HOUR_OF_DAY] = hour
            // For the morning task, 60 minutes gives 3600000 ms, so the window starts at 10:30 and
            // the run time is drawn uniformly from 10:30 up to just before 11:30.
            val windowMillis = randomWindowMinutes(task) * 60 * 1000
            val windowStart: Long
            if (windowMillis > 0) {
                windowStart = alarm.timeInMillis - windowMillis / 2
                alarm.timeInMillis = windowStart + Random().nextInt(windowMillis.toInt())
            } else {
                windowStart = alarm.timeInMillis
            }
            // Move to the next day once the (randomized) window has started
            if (now.timeInMillis >= windowStart) alarm.add(Calendar.DAY_OF_MONTH, 1)
            // A run inside its own window, say at 10:50, is past windowStart, so its next run
            // lands on the following day rather than again today.
            return alarm.timeInMillis
        }

        @JvmStatic
        fun schedule(appContext: Context) {
            NotificationAlarmReceiver.rescheduleAlarms(appContext)
            cancelWork(appContext)

            for (task in allTasks) {
                val delay = secondsUntilRun(task)
                scheduleWork(appContext, task, delay)
            }
        }

        /**
         * KEEP leaves any pending unique work for the task in place, so calling schedule again
         * does not move an already queued run.
         */
        fun scheduleWork(appContext: Context, task: Task, delay: Long, policy: ExistingWorkPolicy = ExistingWorkPolicy.KEEP) {
            val data = Data.Builder()
            data.putInt("task", task.ordinal)
            val notificationWork = OneTimeWorkRequestBuilder<NotificationWorker>()
                .setInitialDelay(delay, TimeUnit.SECONDS)
                .setInputData(data.build())
                .addTag("notificationWork")
                .build()
            WorkManager
                .getInstance(appContext)
                .enqueueUniqueWork(
                    "notificationWork_${task.name}",
                    policy,
                    notificationWork
                )
        }

        fun cancelWork(context: Context) {
            WorkManager
                .getInstance(context.applicationContext)
                .cancelUniqueWork("notificationWork")
        }
    }
}
