/*
 * Loads the transactions and reminder markers that fall in the challenge's current period and
 * emits them through an RxJava Single, bundled with the settings, date and filter. Settings are
 * checked first, the period is derived from them and the given date, and one UNION ALL query over
 * both tables is read row by row into FetchedData.
 */
package ru.dalretra.android.holders

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.util.ArrayList
import java.util.Date
import ru.dalretra.android.fragments.EditSumForPeriodChallengeFragment as PredictionFragment
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.support.ZenDate
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.tableobjects.TransactionFilter

internal class LoadTransactionsOnSubscribe internal constructor(private val settings: PredictionFragment.Settings,
                                                                private val date: Date, private val db: SQLiteDatabase) : SingleOnSubscribe<ChallengeViewHolder.FetchedData> {
    override fun subscribe(emitter: SingleEmitter<ChallengeViewHolder.FetchedData>) {

        // Invalid settings end the Single before any date math or query runs.
        if (!settings.isValid()) {
            emitter.onError(ChallengeViewHolder.InvalidSettingsException())
            return
        }

        //calculate start and end date on which need to load transactions
        val start = ChallengeViewHolder.getStartDate(settings, date)
        val end = ChallengeViewHolder.getEndDate(start, settings.interval, settings.count, settings.endDate)

        // prepare filter
        val filter = TransactionFilter()
        filter.addActiveAccountsForUser()
        filter.fromDate = start
        // The range is half-open: the query keeps dates on or after fromDate and strictly before
        // toDate, compared as yyyy-MM-dd strings.
        filter.toDate = end
        // condition by date range and accounts
        val queries = "(state != 'deleted' OR state IS NULL)" +
                " AND date >= '" + ZenDate.format("yyyy-MM-dd", filter.fromDate) + "'" +
                " AND date <  '" + ZenDate.format("yyyy-MM-dd", filter.toDate) + "'" +
                " AND (outcomeAccount IN " + ZenUtils.toSqlInList(filter.accountIds) +
                " OR incomeAccount IN " + ZenUtils.toSqlInList(filter.accountIds) + ")"

        // The same condition string is placed in both branches; rows from the reminderMarker table
        // get null in the reminderMarker column so the column lists line up.
        val sql = "SELECT income, outcome, incomeAccount, outcomeAccount, date, tag, state, reminderMarker, id" +
                " FROM 'transaction' WHERE $queries" +
                "UNION ALL SELECT income, outcome, incomeAccount, outcomeAccount, date, tag, state, null, id" +
                " FROM 'reminderMarker' WHERE $queries"

        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery(sql, null)
            val data = ChallengeViewHolder.FetchedData(transactions = ArrayList<Transaction>(), settings = settings, date = date)
            data.filter = filter

            if (cursor.moveToFirst()) {
                do {
                    val transaction = ChallengeViewHolder.cursorToTransaction(cursor)
                    data.transactions.add(transaction)
                    val reminderMarker = transaction.reminderMarker
                    if (reminderMarker != null) {
                        // Rows carrying a marker are also indexed by it; a later row with the same
                        // marker replaces the earlier one in the map but stays in the list.
                        data.transactionsByMarker[reminderMarker] = transaction
                    }
                } while (cursor.moveToNext())
            }

            emitter.onSuccess(data)
        } catch (e: Exception) {
            emitter.onError(e)
        } finally {
            cursor?.close()
        }
    }

}
