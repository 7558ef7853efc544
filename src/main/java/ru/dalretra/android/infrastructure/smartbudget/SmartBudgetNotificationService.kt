/*
 * Builds and posts the free-money-for-today notification from smart-budget data, and limits how
 * often that work is queued. start enqueues the work and then keeps a coroutine job active for
 * five minutes. Calls made during that window collapse into one restart after the window ends.
 * onHandleWork sets up the session, injects dependencies on first use and posts only when a user
 * is current.
 */
package ru.dalretra.android.infrastructure.smartbudget

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.dalretra.android.DalreTra
import ru.dalretra.android.notifications.NotificationCenter
import ru.dalretra.android.notifications.sender.NotificationSender
import ru.dalretra.android.support.SessionCache as SessionHelper
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.service.infonotifications.SmartBudgetNotificationCalculator
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.PlatformDispatchers
import ru.dalretra.mobile.presentation.builder.notification.NotificationBuilder
import reportconfig.NotificationPreferences

class SmartBudgetNotificationService : JobIntentService() {
    lateinit var repository: Repository
    lateinit var reportPreferences: ReportPreferences
    lateinit var notificationPreferences: NotificationPreferences
    lateinit var preferences: Preferences

    /**
     * A fresh context wraps the repository on each run, and nothing is posted when the calculator
     * returns null.
     */
    private fun postNotification() {
        val context = ManagedObjectContext(repository)
        val smartBudgetService = SmartBudgetService(context, reportPreferences)
        val type = notificationPreferences.freeMoneyForTodayNotificationType
        val notificationInfo = SmartBudgetNotificationCalculator(smartBudgetService, type, preferences)
                .buildNotification(notificationPreferences.freeMoneyForTodayNotificationState, false)
        if (notificationInfo != null) {
            val notificationCenter = NotificationCenter.getInstance()
            val notificationService = NotificationSender.getInstance()
            val notification = NotificationBuilder(notificationCenter, notificationService).build(notificationInfo)
            // The notification is shown on the UI thread, under the ID the receiver cancels.
            DalreTra.runOnUiThread(Runnable {
                NotificationSender.getInstance()
                        .show(notification, null, 368404, "free_for_today_channel")
            })
        }
    }

    override fun onHandleWork(intent: Intent) {
        SessionHelper.initialize()
        // Only repository is checked, yet postNotification also reads the other lateinit fields,
        // so this one injection must set all of them.
        if (!::repository.isInitialized) {
            (application as DalreTra).component.injectSmartBudgetNotificationService(this)
        }
        if (SessionHelper.getCurrentUser() != null) {
            postNotification()
        }
    }

    companion object {
        /**
         * Set while a restart is waiting, so further calls inside the same window are dropped.
         */
        private var starting = false
        private var job: Job? = null

        /**
         * The lock makes the check and update of job and starting one step across threads.
         */
        @Synchronized
        fun start(context: Context) {
            if (job?.isActive == true) {
                // A run is still active: schedule a single restart once it completes
                if (starting) {
                    return
                }
                starting = true
                val running = job!!
                GlobalScope.launch(PlatformDispatchers.background()) {
                    // After the window ends, job is no longer active, so the nested call enqueues
                    // fresh work.
                    running.join()
                    start(context)
                }
                return
            } else {
                // The waiting restart lands here too, which clears the flag so that a later window
                // can schedule its own restart.
                starting = false
            }
            // Enqueue the work, then keep the job active for five minutes to throttle further runs
            job = GlobalScope.launch(PlatformDispatchers.background()) {
                val intent = Intent(context, SmartBudgetNotificationService::class.java)
                JobIntentService.enqueueWork(context, SmartBudgetNotificationService::class.java, 368404, intent)
                // 1000 * 60 * 5 = 300000 ms, and job.isActive stays true until this delay ends.
                delay(1000 * 60 * 5)
            }
        }
    }
}
