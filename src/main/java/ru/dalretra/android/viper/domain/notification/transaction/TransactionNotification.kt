/*
 * Base class for transaction-triggered notifications. It keeps the transaction list, a reference
 * date and the triggering transaction. It also gives subclasses shared helpers for the month name,
 * the tag title and the intent extras.
 */
package ru.dalretra.android.viper.domain.notification.transaction

import android.os.Bundle

import java.util.Calendar
import java.util.Date

import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.viper.domain.notification.Notification

abstract class TransactionNotification(transactions: List<Transaction>, currentDate: Date, transaction: Transaction) : Notification {

    protected val mTransactions = transactions
    protected val mCurrentDate = currentDate
    protected val mTransaction = transaction

    companion object {
        val EXTRA_TRANSACTION_ID = "INTENT_EXTRA_TRANSACTION_ID"
    }

    fun getTransaction(): Transaction {
        return mTransaction
    }

    protected val inMonthString: String
        get() =  ZenUtils.getStringArray(R.array.required_outcome_month_tab_title)[getCalendar().get(Calendar.MONTH)].lowercase()

    protected fun getCalendar(): Calendar {
        return Calendar.getInstance().apply {
            time = mCurrentDate
        }
    }

    protected fun getTagTitle(): String {
        // Uses the "no category" string when the transaction has no first tag.
        return  mTransaction.getFirstTag()?.title ?: ZenUtils.getString(R.string.tag_noCategory)
    }

    protected fun getExtras(notificationId: Int): Bundle? {
        return Bundle().apply {
            // Every subclass's extras carry WithoutTagNotification.TAG under "msgTag", whatever
            // that subclass's own TAG is.
            putString("msgTag", WithoutTagNotification.TAG)
            putString(EXTRA_TRANSACTION_ID, getTransaction().id)
            putInt(Notification.EXTRA_NOTIFICATION_ID, notificationId)
        }
    }

}
