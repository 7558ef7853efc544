/*
 * Turns a scanned QR string into a receipt, matches the receipt to an existing outcome transaction
 * or starts a new one, and fills in a new transaction from a server suggestion. Each of the three
 * public operations wraps its work in an Rx Single or Completable. That work runs on one shared
 * single-thread scheduler, and the result is delivered on the Android main thread. parseQrCode
 * checks the in-memory receipt cache first, then parses the s and t query fields locally. It calls
 * the server only when local parsing fails or forceRefresh is set, and it caches only receipts the
 * server returns. The presenter then chains parseReceipt and createTransaction on that receipt.
 */
package ru.dalretra.android.viper.modules.qrcodeparser

import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject
import ru.dalretra.android.controlaouth.DalreTraAPI
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.tableobjects.TransactionReceipt

class QrCodeParserInteractor : QrCodeParserInteractorInput {
    override fun parseQrCode(qrCode: String, forceRefresh: Boolean): Single<TransactionReceipt> {
        return Single
                .create<TransactionReceipt> { emitter ->
                    val cachedReceipt = TransactionReceipt.cache[qrCode] as TransactionReceipt?
                    if (cachedReceipt != null) {
                        emitter.onSuccess(cachedReceipt)
                    } else {
                        val clientReceipt = receiptFromQrString(qrCode)
                        if (clientReceipt != null && !forceRefresh) {
                            emitter.onSuccess(clientReceipt)
                        } else {
                            // The error argument of the two-argument subscribe is discarded. A
                            // failed request therefore reaches receiptFromJson as null and falls
                            // back to clientReceipt.
                            DalreTraAPI.parseQrCode(qrCode).observeOn(subscribeScheduler).subscribe { jsonRes, _ ->
                                val r = receiptFromJson(jsonRes)
                                if (r != null) {
                                    // Only server-parsed receipts are cached under the raw QR
                                    // string; a locally parsed receipt is rebuilt on every call.
                                    TransactionReceipt.cache.put(qrCode, r)
                                }
                                val receipt = r ?: clientReceipt
                                if (receipt != null) {
                                    emitter.onSuccess(receipt)
                                } else {
                                    // Reached only when neither the server nor the local parser
                                    // produced a receipt, for example a string without an s or t
                                    // field combined with a failed request.
                                    emitter.onError(Exception("Invalid QR code"))
                                }
                            }
                        }
                    }
                }
                .subscribeOn(subscribeScheduler)
                .observeOn(observeScheduler)
    }

    override fun parseReceipt(receipt: TransactionReceipt, qrCode: String): Single<Transaction> {
        return Single
                .create<Transaction> { emitter ->
                    val sql = "date = '%s' AND (state IS NULL OR state != '%s') AND cast(outcome AS REAL) = '%s' AND incomeAccount = outcomeAccount AND incomeAccount IN ${SessionCache.getAccountIdsSql()} AND (qrCode IS NULL OR qrCode = '%s')"
                            .format(DateHelper.formatDate("yyyy-MM-dd", receipt.date), "deleted", receipt.sum.toFloat(), qrCode.replace("'", "''"))
                    // The query matches a transaction on the receipt's day that is not deleted and
                    // whose outcome equals the sum. Its income and outcome accounts must be the
                    // same account, that account must be one of the session's accounts, and it
                    // must have no QR code or this same one. Single quotes in the code are doubled
                    // so the code stays inside its SQL literal.
                    var transaction = ObjectTable.fetchOne(Transaction::class.java, sql) as Transaction?
                    if (transaction == null) {
                        transaction = Transaction.createForDirection(MoneyObject.Direction.outcome)
                    }
                    // A matched transaction keeps a non-empty payee; the receipt comment fills the
                    // payee only when the transaction is new or its payee is blank.
                    if (transaction.isNew || transaction.payee.isNullOrEmpty()) {
                        transaction.payee = receipt.comment
                    }
                    if (transaction.isNew) {
                        // Date, sum, original payee and user are set only on new transactions, so
                        // a matched transaction keeps its own values.
                        transaction.date = DateHelper.getDayStartOffset(receipt.date, 0)
                        transaction.outcome = receipt.sum
                        transaction.originalPayee = receipt.comment
                        transaction.user = SessionCache.getDefaultInstrumentLid()
                    }
                    transaction.qrCode = qrCode
                    // Only receipts from the server have processed set, in receiptFromJson; a
                    // locally parsed receipt carries only a sum and date and is not attached.
                    transaction.receipt = if (receipt.processed) receipt else null
                    emitter.onSuccess(transaction)
                }
                .subscribeOn(subscribeScheduler)
                .observeOn(observeScheduler)
    }

    override fun createTransaction(transaction: Transaction): Completable {
        return Completable
                .create { emitter ->
                    // A new transaction completes only once the suggestion below is applied to it
                    if (transaction.isNew) {
                        val json = try {
                            // Any failure of the suggestion request becomes null. applyJsonDetails
                            // then leaves the transaction unchanged, and the Completable still
                            // completes.
                            DalreTraAPI.suggestTransaction(transaction, 5)
                        } catch (ignore: Throwable) {
                            null
                        }
                        applyJsonDetails(transaction, json)
                        onTransactionReady(transaction)
                        emitter.onComplete()
                    } else {
                        emitter.onComplete()
                    }
                }
                .subscribeOn(subscribeScheduler)
                .observeOn(observeScheduler)
    }

    private fun receiptFromQrString(qrCode: String): TransactionReceipt? {
        // The string is read as URL query pairs, and with duplicate keys the last pair wins. A
        // part without "=" becomes a key with an empty value. For example, "s=150.00&t=..." gives
        // s -> "150.00".
        val parsed = qrCode.split("&").associate { ZenUtils.urlDecode(it.substringBefore("=")) to ZenUtils.urlDecode(it.substringAfter("=", "")) }
        val sum = parsed["s"] ?: return null
        val date = parsed["t"] ?: return null
        // The t value needs at least the 13 characters of yyyyMMdd'T'HHmm. Anything after them,
        // such as seconds, is dropped before parsing.
        if (date.length < 13)
            return null
        val d = try {
            dateFormat.parse(date.substring(0, 13))
        } catch (ignore: Throwable) {
            return null
        }
        // A non-numeric s throws here, and Single.create turns that into an error of parseQrCode
        // instead of a null result.
        val s = BigDecimal(sum)
        if (!ZenUtils.isAtLeastOneHundredth(s))
            return null
        return TransactionReceipt().apply {
            this.sum = s
            this.date = d!!
        }
    }

    private fun receiptFromJson(json: JSONObject?): TransactionReceipt? {
        if (json == null)
            return null
        // The server receipt needs both a date and a sum that passes isAtLeastOneHundredth;
        // otherwise the caller falls back to the local receipt.
        val sum = ObjectTable.jsonGet(BigDecimal::class.java, json, "sum")
        val date = ObjectTable.jsonGet(Date::class.java, json, "date")
        if (date == null || !ZenUtils.isAtLeastOneHundredth(sum))
            return null
        return TransactionReceipt().apply {
            processed = true
            this.sum = sum!!
            this.date = date
            // The JSON keys land in differently named fields: payee goes to comment, inn to
            // merchant, address to payee, cardSum to fee and cashSum to tax.
            comment = ObjectTable.jsonGet(String::class.java, json, "payee")
            merchant = ObjectTable.jsonGet(String::class.java, json, "inn")
            payee = ObjectTable.jsonGet(String::class.java, json, "address")
            fee = ObjectTable.jsonGet(BigDecimal::class.java, json, "cardSum")
            tax = ObjectTable.jsonGet(BigDecimal::class.java, json, "cashSum")
            if (!ZenUtils.isAtLeastOneHundredth(fee))
                fee = null
            if (!ZenUtils.isAtLeastOneHundredth(tax))
                tax = null
            // A missing or non-array items value leaves items unset, but the receipt is still
            // returned.
            val items = try {
                json.getJSONArray("items")
                        ?: return@apply
            } catch (ignored: Throwable) {
                return@apply
            }
            if (items.length() == 0) {
                return@apply
            }
            val result = ArrayList<TransactionReceipt.Item>()
            for (i in 0 until items.length()) {
                // Each entry is checked on its own. Non-objects, entries without a name and
                // entries whose sum fails the check are skipped without dropping the rest.
                val item: JSONObject = try {
                    items.getJSONObject(i)
                            ?: continue
                } catch (ignored: Throwable) {
                    continue
                }
                val name = ObjectTable.jsonGet(String::class.java, item, "name")
                val s = ObjectTable.jsonGet(BigDecimal::class.java, item, "sum")
                if (name == null || !ZenUtils.isAtLeastOneHundredth(s)) {
                    continue
                }
                result.add(TransactionReceipt.Item().apply {
                    this.name = name
                    this.sum = s!!
                    price = ObjectTable.jsonGet(BigDecimal::class.java, item, "price")
                    quantity = ObjectTable.jsonGet(BigDecimal::class.java, item, "quantity")
                })
            }
            // If every entry was skipped, items becomes an empty list; it stays unset only when
            // the array itself is empty or absent.
            this.items = result
        }
    }

    private fun applyJsonDetails(transaction: Transaction, json: JSONObject?) {
        if (json == null)
            return
        // Payee and merchant are overwritten with whatever jsonGet returns for these keys, before
        // the tag array is read.
        transaction.payee = ObjectTable.jsonGet(String::class.java, json, "payee")
        transaction.merchant = ObjectTable.jsonGet(String::class.java, json, "merchant")
        // A missing tag array ends the method, but payee and merchant are already applied.
        val tags = try {
            json.getJSONArray("tag")
        } catch (ignored: Throwable) {
            return
        }
        for (i in 0 until tags.length()) {
            val tag: String = try {
                tags.getString(i)
                        ?: continue
            } catch (ignored: Throwable) {
                continue
            }
            transaction.addTag(tag)
        }
    }

    private fun onTransactionReady(transaction: Transaction) {
    }

    /**
     * The bodies of all three operations run one at a time on this one thread, and dateFormat is
     * used only inside them.
     */
    private val subscribeScheduler: Scheduler = Schedulers.single()
    private val observeScheduler: Scheduler = AndroidSchedulers.mainThread()
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMdd'T'HHmm", ZenUtils.getDefaultLocale())
}
