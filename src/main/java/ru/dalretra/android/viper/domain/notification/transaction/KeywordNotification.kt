/*
 * Builds a push notification whose body is a canned message chosen by matching the transaction's
 * payee against a fixed table of patterns. shouldBeShown requires a non-null payee and a match.
 * The body getter runs the same lookup again when getNotification builds the message. findKeyword
 * dereferences the payee with !!, so call getNotification only after shouldBeShown has returned
 * true.
 */
package ru.dalretra.android.viper.domain.notification.transaction

import android.content.Context

import java.util.Date

import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.viper.domain.notification.PushNotification

class KeywordNotification(transactions: List<Transaction>, currentDate: Date, transaction: Transaction) : TransactionNotification(transactions, currentDate, transaction) {

    companion object {
        val TAG = "KEYWORD_NOTIFICATION"
    }

    /**
     * Each key is lowercased and compiled as a regex, so a plain word matches anywhere in the
     * payee: "UBER" matches "Uber trip". The "." in the wine-shop patterns matches any single
     * character between the two words.
     */
    private val mKeywordMap = mapOf(
            "COFFE" to R.string.transactionNotification_message_coffee,
            "KOFE" to R.string.transactionNotification_message_coffee,
            "STARBUCKS" to R.string.transactionNotification_message_coffee,
            "UBER" to R.string.transactionNotification_message_taxi,
            "TAXI" to R.string.transactionNotification_message_taxi,
            "GETT" to R.string.transactionNotification_message_taxi,
            "APTEKA" to R.string.transactionNotification_message_pharmacy,
            "^.*КРАСНОЕ.БЕЛОЕ.*$" to R.string.transactionNotification_message_alcohol,
            "^.*KRASNOE.BELOE.*$" to R.string.transactionNotification_message_alcohol,
            "STEAMGAMES" to R.string.transactionNotification_message_games,
            "PUB" to R.string.transactionNotification_message_bar,
            "PAB" to R.string.transactionNotification_message_bar,
            "BAR" to R.string.transactionNotification_message_bar
    )

    private val body: String
        get() {

            // If no key matches, the body falls back to an empty string.
            findKeyword()?.let {
                return ZenUtils.getString(mKeywordMap[it] as Int)
            }

            return ""
        }

    override fun shouldBeShown(): Boolean {
        // The null check must come first: && short-circuits, so findKeyword never reaches its
        // payee!! with a null payee.
        return mTransaction.payee != null && findKeyword() != null
    }

    // Keys are regular expressions, matched case-insensitively by lowercasing both sides
    private fun findKeyword(): String? {
        // find returns the first matching key in mapOf insertion order. A payee such as "Uber
        // Taxi" matches both UBER and TAXI, and UBER wins.
        return mKeywordMap.keys.find {
            it.lowercase().toRegex().containsMatchIn(mTransaction.payee!!.lowercase())
        }
    }

    override fun getNotification(context: Context, notificationId: Int): PushNotification {
        // No title and no actions are passed, so the message text is the only content.
        return PushNotification(notificationId, null, body, TAG, null, getExtras(notificationId))
    }
}
