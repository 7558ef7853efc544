/*
 * Declares reminder queries that return transaction lists through a Single: a find with optional
 * condition, arguments, order and limit, and a date-range find.
 */
package ru.dalretra.android.viper.domain.repository

import io.reactivex.Single
import ru.dalretra.android.tableobjects.Transaction
import java.util.Date

interface ReminderRepository {
    fun findAll(condition: String? = null, args: Array<String>? = null, order: String? = null, limit: Int? = null): Single<List<Transaction>>

    fun findReal(fromDate: Date, toDate: Date): Single<List<Transaction>>
}
