/*
 * For one transaction, loads this month's real transactions up to the current date and builds the
 * candidate notifications in a fixed priority order. It then quietly posts the first candidate
 * whose shouldBeShown is true, using a random id. Nothing is loaded or posted when transaction
 * notifications are turned off in preferences. The date is captured once at construction, so the
 * month query and every candidate share the same instant. The open protected methods let
 * subclasses replace the settings check, the candidate list and the data source.
 */
package ru.dalretra.android.viper.domain.notification

import android.content.Context

import io.reactivex.Completable
import io.reactivex.Single

import java.util.Date

import javax.inject.Inject

import ru.dalretra.android.support.ZenDate
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.viper.data.preferences.NotificationPreferences
import ru.dalretra.android.viper.domain.notification.transaction.FirstInMonthNotification
import ru.dalretra.android.viper.domain.notification.transaction.IncomeNotification
import ru.dalretra.android.viper.domain.notification.transaction.KeywordNotification
import ru.dalretra.android.viper.domain.notification.transaction.SecondInMonthNotification
import ru.dalretra.android.viper.domain.notification.transaction.TransactionNotification
import ru.dalretra.android.viper.domain.notification.transaction.WithoutTagNotification
import ru.dalretra.android.viper.domain.repository.TransactionRepository
import ru.dalretra.android.viper.infrastructure.notification.PushNotificationManager

open class TransactionNotificationService @Inject constructor(
    val context: Context,
    val notificationPreferences: NotificationPreferences,
    val transactionRepository: TransactionRepository,
    var notificationManager: PushNotificationManager
) {

    /**
     * Fixed when the service is created, so a long-lived instance keeps using this date and its
     * month range does not move forward.
     */
    private val mCurrentDate = Date()

    // Sends the first notification that should be shown; a failure to load transactions still completes.
    open fun sendTransactionNotification(
        transaction: Transaction
    ): Completable = Completable.create { emitter ->

        if (isTransactionNotificationsEnabled().not()) {
            emitter.onComplete()
        } else {
            getMonthTransactions()
                .subscribe(
                    { transactions ->
                        getTransactionNotifications(transactions, transaction)
                            .firstOrNull { it.shouldBeShown() }
                            ?.let {
                                notificationManager.sendQuietly(
                                    it.getNotification(
                                        context,
                                        notificationManager.getRandomId()
                                    )
                                )
                            }
                        // Completes whether or not any candidate matched, so callers never see an
                        // error from this path.
                        emitter.onComplete()
                    },
                    {
                        emitter.onComplete()
                    }
                )
        }

    }

    protected open fun isTransactionNotificationsEnabled(): Boolean =
        notificationPreferences.checkNotification(NotificationPreferences.SETTINGS_TRANSACTION_NOTIFICATION)

    /**
     * List order is the priority: first-in-month wins over second-in-month, then income, keyword
     * and missing-tag checks.
     */
    protected open fun getTransactionNotifications(
        transactions: List<Transaction>,
        transaction: Transaction
    ): List<TransactionNotification> =
        listOf<TransactionNotification>(
            FirstInMonthNotification(transactions, getCurrentDate(), transaction),
            SecondInMonthNotification(transactions, getCurrentDate(), transaction),
            IncomeNotification(transactions, getCurrentDate(), transaction),
            KeywordNotification(transactions, getCurrentDate(), transaction),
            WithoutTagNotification(transactions, getCurrentDate(), transaction)
        )

    /**
     * The range runs from the first day of the captured date's month to that date itself, so a
     * date on the 17th covers the 1st through the 17th.
     */
    protected open fun getMonthTransactions(): Single<List<Transaction>> {
        val fromDate = ZenDate.getFirstDayOfMonth(getCurrentDate())
        val toDate = getCurrentDate()
        return transactionRepository.findReal(fromDate, toDate)
    }

    private fun getCurrentDate(): Date = mCurrentDate
}
