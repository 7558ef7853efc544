/*
 * Declares a source that streams budgets as a Flowable, one item at a time.
 */
package ru.dalretra.android.viper.domain.repository

import io.reactivex.Flowable
import ru.dalretra.android.tableobjects.Budget

interface BudgetRepository {
    fun getAll(): Flowable<Budget>
}
