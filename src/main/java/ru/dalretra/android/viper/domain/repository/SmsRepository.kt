/*
 * Declares three overloads that stream transaction SMS as an Observable: by optional filter with
 * paging defaults of 100 items from offset 0, from a date, or after a given message.
 */
package ru.dalretra.android.viper.domain.repository

import io.reactivex.Observable
import ru.dalretra.android.tableobjects.SMS
import java.util.Date

interface SmsRepository {

    fun fetchTransactionSms(where: String? = null, args: Array<String>? = null, limit: Int = 100, offset: Int = 0): Observable<SMS>

    fun fetchTransactionSms(fromDate: Date?): Observable<SMS>

    fun fetchTransactionSms(afterSms: SMS?, limit: Int = 100): Observable<SMS>
}
