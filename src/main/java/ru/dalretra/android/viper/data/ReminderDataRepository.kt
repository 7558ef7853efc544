/*
 * Loads Transaction rows as RxJava Singles through ObjectTable.findAll. findReal builds a
 * date-range query and passes it to findAll, which runs the query only when the Single is
 * subscribed.
 */
package ru.dalretra.android.viper.data

import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.util.Date
import ru.dalretra.android.support.ZenDate
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.viper.domain.repository.ReminderRepository

class ReminderDataRepository : ReminderRepository {
    /**
     * Both bounds are inclusive and are compared as strings formatted with the same pattern. The
     * ISNULL test keeps rows with no state, because in SQL state != 'deleted' is not true when
     * state is NULL.
     */
    override fun findReal(fromDate: Date, toDate: Date): Single<List<Transaction>> {
        val fromDateStr = ZenDate.format("_yyyy_-_MM_-_dd_", fromDate)
        val toDateStr = ZenDate.format("_yyyy_-_MM_-_dd_", toDate)
        val conditions = "date >= ? AND date <= ? AND (state != 'deleted' OR state ISNULL)"
        val args = arrayOf(fromDateStr, toDateStr)
        return findAll(conditions, args, "date DESC")
    }

    /**
     * A null result is emitted as an empty list, and an exception ends the Single with onError.
     */
    override fun findAll(condition: String?, args: Array<String>?, order: String?, limit: Int?): Single<List<Transaction>> {
        return Single.create { emitter: SingleEmitter<List<Transaction>> ->
            try {
                val res = ObjectTable.findAll(Transaction::class.java, condition, args, order, limit)
                emitter.onSuccess(res ?: emptyList())
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }
}
