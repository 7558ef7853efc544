package ru.dalretra.android.infrastructure.notification

import android.app.NotificationManager
import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import java.math.BigDecimal
import java.util.Date
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import ru.dalretra.android.viper.domain.notification.Evening21HoursNotificationService
import ru.dalretra.android.viper.domain.notification.evening.TodaySpendingNotification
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

    /** Runs the task's queued work through WorkManager's test driver, as its delay would; the task's works after it. */
    private fun run(task: NotificationService.Task): List<WorkInfo> {
        val works = WorkManager.getInstance(SignedIn.app)
        fun infos() = works.getWorkInfosForUniqueWork("notificationWork_${task.name}").get()
        NotificationWorker.schedule(SignedIn.app)
        val queued = infos().single()
        WorkManagerTestInitHelper.getTestDriver(SignedIn.app)!!.setInitialDelayMet(queued.id)
        SignedIn.waitFor(20) { infos().first { it.id == queued.id }.state.isFinished }
        return infos()
    }

    @Test
    fun theEveningTaskRemindsOfADayWithoutOperations() {
        DalreTra.getAppComponent().getNotificationPreferences().applySettings(NotificationSettings(reminderNotifications = true))
        // Spent yesterday, nothing today.
        Transaction().apply {
            id = "t1"; incomeAccount = "cash"; outcomeAccount = "cash"; income = BigDecimal.ZERO; outcome = BigDecimal.TEN
            date = Date(System.currentTimeMillis() - 24 * 3600 * 1000L); user = this@NotificationWorkerTest.user
        }.saveImmediately()

        val (ran, next) = run(NotificationService.Task.EVENING_SYNC).partition { it.state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, ran.single().state)
        val reminder = shadowOf(SignedIn.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals(SignedIn.app.getString(R.string.notif2day), reminder.extras.getCharSequence("android.text").toString())
        val tap = shadowOf(reminder.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("TAG_2DAY", tap.getStringExtra("msgTag"))
        // The next evening's run is queued under the same name, with its delay.
        assertEquals(WorkInfo.State.ENQUEUED, next.single().state)
        assertTrue(next.single().initialDelayMillis in 1..25 * 3600 * 1000L)
    }

    @Test
    fun theReminderIsDueOnlyAfterOneOrTwoEmptyDaysThatFollowOperations() {
        val settings = DalreTra.getAppComponent().getNotificationPreferences()
        fun due(today: Int, yesterday: Int, dayBefore: Int, thirdDay: Int) = TodaySpendingNotification(
            Single.just(Evening21HoursNotificationService.TransactionsCountData(today, yesterday, dayBefore, thirdDay)), settings).isEnabled()

        assertFalse(due(0, 3, 0, 0))
        settings.applySettings(NotificationSettings(reminderNotifications = true))
        assertTrue(due(0, 3, 0, 0))
        assertTrue(due(0, 0, 2, 0))
        assertFalse(due(1, 3, 0, 0))
        assertFalse(due(0, 0, 0, 4))
    }
}
