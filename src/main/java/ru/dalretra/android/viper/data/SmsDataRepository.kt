package ru.dalretra.android.viper.data

import android.Manifest
import android.database.Cursor
import android.net.Uri
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import java.util.Date
import javax.inject.Inject
import ru.dalretra.android.DalreTra
import ru.dalretra.android.domain.sms.SmsTransactionFinder
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.SMS
import ru.dalretra.android.viper.domain.repository.SmsRepository

class SmsDataRepository @Inject constructor(): SmsRepository, SmsTransactionFinder {
    override fun fetchTransactionSms(where: String?, args: Array<String>?, limit: Int, offset: Int): Observable<SMS> =
            fetchSms(where, args, limit, offset, SMS::isTransactionSMS)

    /**
     * Pages through the SMS inbox newest first, emitting only messages that pass smsCondition,
     * until limit matches are found; limit 0 or less means no limit.
     */
    fun fetchSms(where: String?, args: Array<String>?, limit: Int, offset: Int, smsCondition: (SMS) -> Boolean): Observable<SMS> {
        return Observable.create(ObservableOnSubscribe<SMS> { emitter ->
            var oOffset = offset
            var lastID: Long? = null
            var addedSmsCount = 0
            var cursor: Cursor? = null

            try {
                do {
                    // Without READ_SMS no query runs; the cursor stays null or holds the previous
                    // page, so the loop ends.
                    if (ZenUtils.checkSelfPermission(DalreTra.getAppContext(), Manifest.permission.READ_SMS)) {
                        // fetch data
                        var sort = "date DESC, _id DESC"

                        // set limit
                        if (limit > 0) {
                            sort += " LIMIT " + limit
                        }

                        // offset will be used only in the first iteration
                        // in second (and more) iteration limit always will be greater than offset,
                        // and we use lastID
                        if (oOffset > 0) {
                            // OFFSET applies only to the first page; later pages continue from the
                            // last seen _id instead.
                            sort += " OFFSET " + oOffset
                            oOffset = 0
                        }

                        // set where lastID
                        var selection = where
                        if (lastID != null) {
                            if (selection != null) {
                                selection += " AND _id < " + lastID!!

                            } else {
                                selection = "_id < " + lastID!!
                            }
                        }

                        // fetch inbox messages
                        cursor?.close()
                        cursor = DalreTra.getAppContext().contentResolver.query(Uri.parse("content://sms/inbox"),
                                SMS.FULL_COLUMNS, selection, args, sort)
                    }

                    // if there are not any messages after where
                    if (cursor == null || cursor.count == 0) {
                        break
                    }

                    // The page is read until enough matches are emitted or the subscriber
                    // disposes.
                    while ((limit <= 0 || addedSmsCount < limit) && cursor.moveToNext() && !emitter.isDisposed) {
                        val sms = SMS(cursor, SMS.FULL_COLUMNS)

                        if (smsCondition(sms)) {
                            emitter.onNext(sms)
                            addedSmsCount++
                        }
                        // lastID advances even for rejected messages so the next page starts after
                        // them.
                        lastID = sms.lid
                    }
                } while (limit > 0 && addedSmsCount < limit && lastID != null && cursor.count >= limit && !emitter.isDisposed)

                emitter.onComplete()
            } catch (e: Throwable) {
                emitter.onError(e)
            } finally {
                cursor?.close()
            }
        })
    }

    override fun fetchTransactionSms(afterSms: SMS?, limit: Int): Observable<SMS> {
        // Continues below the given message's _id; without an id the search starts from the newest
        // message.
        val where = if (afterSms != null && afterSms.id != null) "_id < " + afterSms.id else null
        return fetchTransactionSms(where, limit = limit)
    }

    override fun fetchTransactionSms(fromDate: Date?): Observable<SMS> {
        return if (fromDate != null) {
            // The SMS date column is compared with epoch milliseconds, exclusive of fromDate.
            fetchTransactionSms("date > " + fromDate.time, limit = 0)
        } else {
            fetchTransactionSms(where = null, limit = 0)
        }
    }

    // Ids of the inbox messages already stored as handled, received on or after minDate.
    override fun getProcessedSmsIds(minDate: Date): Set<Long> =
        ObjectTable.search(SMS::class.java, "time_stamp >= ?", arrayOf((minDate.time / 1000).toString()))
            ?.mapNotNull { it.id?.toLongOrNull() }?.toSet() ?: emptySet()

    // Inbox messages received on or after the date that pass the filter, newest first.
    override fun findTransaction(smsMinDate: Date, modifier: (SMS) -> Boolean): Observable<SMS> =
        fetchSms("date >= ?", arrayOf(smsMinDate.time.toString()), 0, 0, modifier)

    // The next page for the SMS list: up to messageCount of the inbox messages older than this one (the
    // newest without one) that pass the filter.
    override fun parseTransaction(sms: SMS?, modifier: (SMS) -> Boolean, messageCount: Int): Observable<SMS> =
        fetchSms(sms?.id?.let { "_id < ?" }, sms?.id?.let { arrayOf(it) }, messageCount, 0, modifier)
}
