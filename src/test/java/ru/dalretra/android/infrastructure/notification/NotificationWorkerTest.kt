package ru.dalretra.android.infrastructure.notification

import android.app.NotificationManager
import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import androidx.work.testing.TestListenableWorkerBuilder
import java.math.BigDecimal
import java.util.Date
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.DalreTra
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettings

/** The daily notification work as WorkManager runs it: the evening task reminds of a day without operations and queues its next run. */
@RunWith(RobolectricTestRunner::class)
class NotificationWorkerTest {
    companion object {
        @BeforeClass @JvmStatic
        fun hosts() {
            SignedIn.server
        }
    }

    private var user = 0L

    @Before
    fun signIn() {
        user = SignedIn.user(withServer = true)
    }

    private fun run(task: NotificationService.Task): ListenableWorker.Result? {
        var result: ListenableWorker.Result? = null
        val worker = TestListenableWorkerBuilder<NotificationWorker>(SignedIn.app).setInputData(workDataOf("task" to task.ordinal)).build()
        thread { result = runBlocking { worker.doWork() } }
        SignedIn.waitFor(20) { result != null }
        return result
    }

    @Test
    fun theEveningTaskRemindsOfADayWithoutOperations() {
        DalreTra.getAppComponent().getNotificationPreferences().applySettings(NotificationSettings(reminderNotifications = true))
        // Spent yesterday, nothing today.
        Transaction().apply {
            id = "t1"; incomeAccount = "cash"; outcomeAccount = "cash"; income = BigDecimal.ZERO; outcome = BigDecimal.TEN
            date = Date(System.currentTimeMillis() - 24 * 3600 * 1000L); user = this@NotificationWorkerTest.user
        }.saveImmediately()

        assertEquals(ListenableWorker.Result.success(), run(NotificationService.Task.EVENING_SYNC))
        val reminder = shadowOf(SignedIn.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals(SignedIn.app.getString(R.string.notif2day), reminder.extras.getCharSequence("android.text").toString())
        val tap = shadowOf(reminder.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("TAG_2DAY", tap.getStringExtra("msgTag"))
        val next = WorkManager.getInstance(SignedIn.app).getWorkInfosForUniqueWork("notificationWork_EVENING_SYNC").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, next.state)
    }
}
