/*
 * Decides whether to show an evening notification about the day's transactions and posts it.
 * execute first makes sure data was synced within the last hour, stops if the system has
 * notifications turned off, refreshes the presenter, and then builds the candidate handlers and
 * posts the first enabled one through the app notification manager. Handlers get their input from
 * four transaction counts, for the creation day and the three days before. Each count comes from
 * its own date query, and Single.zip joins the four into one cached TransactionsCountData.
 */
package ru.dalretra.android.viper.domain.notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import java.util.Calendar
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import ru.dalretra.android.viper.infrastructure.notification.PushNotificationManager as AppNotificationManager
import reportconfig.NotificationPreferences
import freemoney.FreeMoneyForTodayNotifier as ReportInteractor2
import ru.dalretra.android.controlaouth.DalreTraAPI
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.viper.domain.notification.evening.TodaySpendingNotification
import io.reactivex.Single
import app.search.AccountFinder
import app.session.SessionStorage

open class Evening21HoursNotificationService(
    private val context: Context,
    private val notificationPreferences: NotificationPreferences,
    private val transactionRepository: AccountFinder,
    private var notificationManager: AppNotificationManager,
    private val presenter: ReportInteractor2
) {
    /**
     * Fixed when the service is constructed, so every date query counts from this moment rather
     * than from when execute runs.
     */
    private val creationDate = Date()
    /**
     * One hour in seconds (60 * 60 = 3600), the oldest last-sync age that waitForSync accepts
     * without starting a new sync.
     */
    private val maxAgeSeconds = 60 * 60

    /**
     * Number of matching transactions on the creation day and on each of the three days before it.
     */
    data class TransactionsCountData(
        val todayCount: Int,
        val oneDayBeforeCount: Int,
        val twoDayBeforeCount: Int,
        val threeDayBeforeCount: Int
    )

    open suspend fun execute() {
        return calculateEveningNotifications(false)
    }


    /**
     * Sync runs before anything else, so the counts read later in buildNotificationList reflect
     * synced data; with silent set to true the method still syncs and refreshes but posts nothing.
     */
    private suspend fun calculateEveningNotifications(silent: Boolean) {
        waitForSync()
        if (!areNotificationsEnabled()) {
            return
        }
        presenter.refresh()
        if (!silent) {
            // Handlers are tried in list order and at most one notification is posted; if none is
            // enabled, nothing is shown.
            buildNotificationList()
                .firstOrNull { it.isEnabled() }
                ?.let { notificationHandler ->
                    notificationManager.notify(
                        notificationHandler.createNotification(
                            context,
                            notificationManager.getChannelId()
                        )
                    )
                }
        }
    }

    private fun getCreationDate(): Date {
        return creationDate
    }

    private fun zipTransactionCounts(): Single<TransactionsCountData> {
        val creationDate = getCreationDate()
        val calendar = Calendar.getInstance()
        calendar.time = creationDate
        // Each add steps one more day back: for a creation date on the 10th this yields the 9th,
        // 8th and 7th.
        calendar.add(Calendar.DATE, -1)
        val oneDayBefore = calendar.time
        calendar.add(Calendar.DATE, -1)
        val twoDayBefore = calendar.time
        calendar.add(Calendar.DATE, -1)
        val threeDayBefore = calendar.time

        val accountIds = SessionCache.getAccountIdsSql()
        // Matches transactions on the given calendar day whose state is null and whose income or
        // outcome account is one of the session's accounts; accountIds is inserted as a ready-made
        // SQL list.
        val query = "date(date) == date(?) AND state IS NULL AND " +
                "(incomeAccount IN $accountIds OR outcomeAccount IN $accountIds)"
        val todayCount =
            transactionRepository.findAll(
                query,
                arrayOf(DateHelper.formatDate("yyyy-MM-dd", creationDate)), null, null
            )
        val oneDayBeforeCount =
            transactionRepository.findAll(
                query,
                arrayOf(DateHelper.formatDate("yyyy-MM-dd", oneDayBefore)), null, null
            )
        val twoDayBeforeCount =
            transactionRepository.findAll(
                query,
                arrayOf(DateHelper.formatDate("yyyy-MM-dd", twoDayBefore)), null, null
            )
        val threeDayBeforeCount =
            transactionRepository.findAll(
                query,
                arrayOf(DateHelper.formatDate("yyyy-MM-dd", threeDayBefore)), null, null
            )
        // Waits for all four queries and keeps only the list sizes; for example, lists of 3, 0, 1
        // and 2 rows become counts 3, 0, 1 and 2.
        return Single.zip(
            todayCount,
            oneDayBeforeCount,
            twoDayBeforeCount,
            threeDayBeforeCount,
            { today, oneDay, twoDay, threeDay ->
                createTransactionsCountData(
                    today as List<*>,
                    oneDay as List<*>,
                    twoDay as List<*>,
                    threeDay as List<*>
                )
            })
    }

    protected open fun buildNotificationList(): List<NotificationHandler> {
        // cache() makes the four queries run once and shares their result with every subscriber
        // among the handlers.
        val transactionsCountData = zipTransactionCounts().cache()!!
        val notifications = mutableListOf<NotificationHandler>()

        notifications.add(
            TodaySpendingNotification(
                transactionsCountData,
                notificationPreferences
            )
        )

        return notifications
    }

    protected open fun areNotificationsEnabled(): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * Если приложение не было синхронизировано за последние n секунд, запускаем синхронизацию
     * и ждем, пока она не закончится.
     */
    private suspend fun waitForSync() = suspendCoroutine<Unit> { continuation ->
        val nowSeconds = Date().time / 1000
        // Both times are reduced to whole seconds: if the last sync was 4000 seconds ago, the
        // difference exceeds 3600 and a sync starts; at 3000 seconds the coroutine resumes at
        // once.
        if (nowSeconds - SessionStorage.getDateTimeLastSynchronized() / 1000 > maxAgeSeconds) {
            DalreTraAPI.sync(object :
                DalreTraAPI.SyncListener() {
                override fun report(s: String?, syncStatus: DalreTraAPI.SyncStatus?) {
                    // Resumes on any reported status, so execute continues whether or not the sync
                    // succeeded.
                    continuation.resume(Unit)
                }
            })
        } else {
            continuation.resume(Unit)
        }
    }

    companion object {

        private fun createTransactionsCountData(
            today: List<*>,
            oneDay: List<*>,
            twoDay: List<*>,
            threeDay: List<*>
        ): TransactionsCountData {
            return TransactionsCountData(today.size, oneDay.size, twoDay.size, threeDay.size)
        }
    }
}
