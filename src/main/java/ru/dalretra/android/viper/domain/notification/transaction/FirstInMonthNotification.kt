/*
 * Builds a notification for an outcome transaction that is the only one in the list carrying its
 * first tag. The notification shows the transaction's amount and a running total. The week of the
 * month, read from the inherited calendar, controls both the body text and where the total starts.
 * Week 1 starts the total on the current day, week 2 on the first day of the week, and later weeks
 * on the first day of the month. Totals use getCurrency and are formatted in the user's
 * instrument.
 */
package ru.dalretra.android.viper.domain.notification.transaction

import android.content.Context
import android.support.annotation.VisibleForTesting
import ru.dalretra.android.R
import ru.dalretra.android.support.Profile
import ru.dalretra.android.support.ZenDate
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.tableobjects.TransactionFilter
import ru.dalretra.android.viper.domain.notification.PushNotification
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date

open class FirstInMonthNotification(transactions: List<Transaction>, currentDate: Date, transaction: Transaction)
    : TransactionNotification(transactions, currentDate, transaction) {

    companion object {
        var TAG = "FIRST_IN_MONTH_NOTIFICATION"
            private set
    }

    protected fun getTitle(): String? {
        return ZenUtils.getString(R.string.transactionNotification_title, getFormattedSum(), getTagTitle())
    }

    protected fun getBody(): String {
        return when (weekNumber()) {
            1 -> ZenUtils.getString(R.string.transactionNotification_firstInMonth_firstWeek, getFormattedTotalSum())
            2 -> ZenUtils.getString(R.string.transactionNotification_firstInMonth_secondWeek, getFormattedTotalSum())
            else -> ZenUtils.getString(R.string.transactionNotification_firstInMonth_otherWeeks, getInMonthString(), getFormattedTotalSum())
        }
    }

    protected fun getFormattedSum(): String {
        return ZenUtils.getFormattedSumUnsigned(mTransaction.outcome, BigDecimal.ZERO, mTransaction.outcomeAccount.instrument)
    }

    @VisibleForTesting
    open fun getTotalSum(): BigDecimal {
        val fromDate: Date = when (weekNumber()) {
            // The !! throws if getDayWithOffset returns null.
            1 -> ZenDate.getDayWithOffset(mCurrentDate, 0)!!
            2 -> ZenDate.getFirstDayOfWeek(mCurrentDate)
            else -> ZenDate.getFirstDayOfMonth(mCurrentDate)
        }
        val filter = TransactionFilter()
        return mTransactions
                .fold(BigDecimal.ZERO, { total, transaction ->
                    val moneyAmount = transaction.getSum(getCurrency(), filter)
                    // Adds element 1 of getSum only for transactions dated on or after fromDate. A
                    // null element also adds zero. Example: with fromDate on the 1st, a
                    // transaction on the 3rd whose element 1 is 500 adds 500, while one from the
                    // previous month adds 0.
                    return@fold total.add(moneyAmount[1].takeIf { ZenDate.compareDate(transaction.date, fromDate) >= 0 }
                            ?: BigDecimal.ZERO)
                })
    }

    protected fun getFormattedTotalSum(): String {
        return ZenUtils.getFormattedSumUnsigned(getTotalSum(), BigDecimal.ZERO, Profile.getUser().instrument)
    }

    private fun weekNumber(): Int {
        return calendar.get(Calendar.WEEK_OF_MONTH)
    }

    override fun shouldBeShown(): Boolean {
        if (mTransaction.type == MoneyObject.Direction.outcome) {
            // A null tag list is treated as empty. If mTransaction has no first tag, the search is
            // for a null id.
            val transactionsWithSameTag = mTransactions.filter { arrayListOf(*it.tag?.toTypedArray()
                    ?: emptyArray()).contains(mTransaction.firstTag?.id) }
            // A second transaction with the same tag in the list suppresses the notification.
            if (transactionsWithSameTag.size == 1) {
                return true
            }
        }
        return false
    }

    open fun getCurrency(): Long {
        // Fallback currency id when the user has none set
        return Profile.getUser()?.currency ?: 2L
    }

    override fun getNotification(context: Context, notificationId: Int): PushNotification {
        // No actions are attached.
        return PushNotification(notificationId, getTitle(), getBody(), TAG, null, getExtras(notificationId))
    }
}
