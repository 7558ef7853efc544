/*
 * Fetches budget rows for each month in list order, converts them to BudgetVO values through the
 * service, and emits one list per month before completing.
 */
package ru.dalretra.android.viper.domain.budget

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.period.MonthPeriod
import io.reactivex.ObservableEmitter

internal class BudgetServiceFetchBudgetClosure1x1(
    private val months: List<MonthPeriod>,
    private val service: BudgetService,
    private val emitter: ObservableEmitter<List<BudgetService.BudgetVO>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (month in months) {
            val rows = service.interactor.fetchBudget(month)
            // An exception from fetchBudget ends the loop before onComplete, so the emitter is not
            // completed here.
            emitter.onNext(rows.map { service.rowToVO(it) })
        }
        emitter.onComplete()
    }
}
