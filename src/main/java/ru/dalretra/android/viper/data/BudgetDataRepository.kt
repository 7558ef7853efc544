/*
 * Loads Budget rows through ObjectTable.findAll with no condition or order and emits them one by
 * one as a Flowable. The query runs when getAll is called, not on subscription.
 */
package ru.dalretra.android.viper.data

import io.reactivex.Flowable
import ru.dalretra.android.tableobjects.Budget
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.viper.domain.repository.BudgetRepository

class BudgetDataRepository : BudgetRepository {

    override fun getAll(): Flowable<Budget> =
            Flowable.fromIterable(ObjectTable.findAll(Budget::class.java, null, null, null))
}
