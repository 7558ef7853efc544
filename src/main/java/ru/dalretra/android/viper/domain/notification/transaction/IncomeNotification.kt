/*
 * Builds a notification for an income transaction. The title shows the transaction's amount and
 * the title of its first tag. The body shows a total summed over the whole transaction list
 * without any date filter. shouldBeShown only checks that the direction is income. When the
 * transaction has no tags, an edit action opens MainActivity carrying the transaction and
 * notification ids.
 */
package ru.dalretra.android.viper.domain.notification.transaction

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import ru.dalretra.android.R
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.support.Profile
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.tableobjects.TransactionFilter
import ru.dalretra.android.viper.domain.notification.Notification
import ru.dalretra.android.viper.domain.notification.PushNotification
import java.math.BigDecimal
import java.util.Date

class IncomeNotification(transactions: List<Transaction>, currentDate: Date, transaction: Transaction)
    : TransactionNotification(transactions, currentDate, transaction) {

    companion object {
        var TAG = "INCOME_NOTIFICATION"
            private set
    }

    /**
     * Recomputed on every access, so the total is summed again each time.
     */
    private val body: String
        get() = ZenUtils.getString(R.string.transactionNotification_income,
                getInMonthString(), getFormattedTotalSum())

    override fun shouldBeShown(): Boolean {
        return mTransaction.type == MoneyObject.Direction.income
    }

    /**
     * When there is no first tag, the title falls back to the no-category string. The "+" is added
     * before the whole formatted title.
     */
    private fun getTitle() = "+" + ZenUtils.getString(R.string.transactionNotification_title,
            getFormattedSum(), mTransaction.getFirstTag()?.title ?: ZenUtils.getString(R.string.tag_noCategory))

    private fun getTotalSum(): BigDecimal {
        val filter = TransactionFilter()
        return mTransactions
                .fold(BigDecimal.ZERO, { total, transaction ->
                    val moneyAmount = transaction.getSum(Profile.getUser().currency, filter)
                    // Element 0 of getSum is used here, and a null element counts as zero.
                    // Example: elements 0 of 300, null and 200 give a total of 500.
                    return@fold total.add(moneyAmount[0] ?: BigDecimal.ZERO)
                })
    }

    private fun getFormattedTotalSum(): String {
        return ZenUtils.getFormattedSumUnsigned(getTotalSum(), BigDecimal.ZERO, Profile.getUser().instrument)
    }

    private fun getFormattedSum(): String {
        return ZenUtils.getFormattedSumUnsigned(mTransaction.income, BigDecimal.ZERO, mTransaction.incomeAccount.instrument)
    }

    // Offers an edit action only for transactions without a category
    private fun getActions(context: Context, notificationId: Int): List<NotificationCompat.Action>? {
        // A null result means the notification has no actions.
        var actions: List<NotificationCompat.Action>? = null
        // A null tag list is treated as empty, so it also gets the edit action.
        if (mTransaction.tag?.isEmpty() ?: true) {
            val intent = Intent(context, MainActivity::class.java)
            intent.action = TAG
            intent.putExtra("msgTag", TAG)
            intent.putExtra(TransactionNotification.EXTRA_TRANSACTION_ID, transaction.id)
            intent.putExtra(Notification.EXTRA_NOTIFICATION_ID, notificationId)
            val action = NotificationCompat.Action(0,
                    ZenUtils.getString(R.string.transactionNotification_editTransactionAction),
                    PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT))
            actions = listOf(action)
        }
        return actions
    }

    override fun getNotification(context: Context, notificationId: Int): PushNotification {
        // Named arguments are used, and the body goes into the text parameter.
        return PushNotification(
                notificationId = notificationId,
                title = getTitle(),
                text = body,
                tag = TAG,
                extras = getExtras(notificationId),
                actions = getActions(context, notificationId))
    }
}
