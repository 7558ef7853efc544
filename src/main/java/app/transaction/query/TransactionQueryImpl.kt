/*
 * Wraps a synchronous ObjectTable fetch of Transaction rows in an RxJava Single and passes the
 * selection, arguments, order and limit through unchanged.
 */
package app.transaction.query

import app.search.AccountFinder
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction
import io.reactivex.Single
import io.reactivex.SingleEmitter

class TransactionQueryImpl : AccountFinder {
    private fun queryTransactions(
        selection: String?,
        selectionArgs: Array<String>?,
        orderBy: String?,
        limit: Int?,
        emitter: SingleEmitter<List<Transaction>>
    ) {
        try {
            val transactions = ObjectTable.fetchLimitedOrdered(
                Transaction::class.java,
                selection,
                selectionArgs,
                orderBy,
                limit
            )
            // A null result from the fetch is emitted as an empty list, and any exception goes to
            // onError instead.
            emitter.onSuccess((transactions ?: emptyList<Transaction>()) as List<Transaction>)
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

    /**
     * The query runs on the subscribing thread at subscription time and runs again for each new
     * subscriber.
     */
    override fun findAll(
        selection: String?,
        selectionArgs: Array<String>?,
        orderBy: String?,
        limit: Int?
    ): Single<List<Transaction>> =
        Single.create { emitter ->
            queryTransactions(selection, selectionArgs, orderBy, limit, emitter)
        }
}
