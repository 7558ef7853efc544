/*
 * Flags an outgoing transaction that has no first tag. It offers an edit action that opens
 * MainActivity with the transaction id and the notification id. Title and body are inherited from
 * FirstInMonthNotification, while this class supplies the show rule and the action list.
 */
package ru.dalretra.android.viper.domain.notification.transaction

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat

import java.util.Date

import ru.dalretra.android.R
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.viper.domain.notification.Notification
import ru.dalretra.android.viper.domain.notification.PushNotification

class WithoutTagNotification(transactions: List<Transaction>, currentDate: Date, transaction: Transaction) : FirstInMonthNotification(transactions, currentDate, transaction) {

    companion object {
        val TAG = "WITHOUT_TAG_NOTIFICATION"
    }

    override fun shouldBeShown(): Boolean {
        // Only outgoing transactions whose getFirstTag returns null qualify.
        return mTransaction.type == MoneyObject.Direction.outcome && mTransaction.getFirstTag() == null
    }

    private fun getActions(context: Context, notificationId: Int): List<NotificationCompat.Action>? {
        // The action is built only when the tag list is null or empty. In every other case the
        // list of actions is null.
        if (mTransaction.tag == null || mTransaction.tag!!.isEmpty()) {
            // The intent's action and extras mirror the keys that getExtras puts in the bundle.
            val intentEdit=   Intent(context, MainActivity::class.java).apply {
                action = WithoutTagNotification.TAG
                putExtra("msgTag", WithoutTagNotification.TAG)
                putExtra(TransactionNotification.EXTRA_TRANSACTION_ID, getTransaction().id)
                putExtra(Notification.EXTRA_NOTIFICATION_ID, notificationId)
            }

            val action = NotificationCompat.Action(0, ZenUtils.getString(R.string.transactionNotification_editTransactionAction),
                    PendingIntent.getActivity(context, notificationId, intentEdit, PendingIntent.FLAG_UPDATE_CURRENT))
            return listOf(action)
        }
        return null
    }

    override fun getNotification(context: Context, notificationId: Int): PushNotification{
        // The tag passed here is SecondInMonthNotification.TAG, not this class's own TAG.
        return PushNotification(notificationId, title, body, SecondInMonthNotification.TAG, getActions(context, notificationId), getExtras(notificationId))
    }
}
