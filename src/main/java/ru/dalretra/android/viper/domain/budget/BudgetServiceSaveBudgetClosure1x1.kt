/*
 * Converts each budget list to rows through the service and saves the lists one after another,
 * completing the emitter only after every save has returned.
 */
package ru.dalretra.android.viper.domain.budget

import kotlinx.coroutines.CoroutineScope
import io.reactivex.CompletableEmitter

internal class BudgetServiceSaveBudgetClosure1x1(
    private val budgets: List<List<BudgetService.BudgetVO>>,
    private val service: BudgetService,
    private val single: CompletableEmitter
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (budget in budgets) {
            val list = budget.map { service.voToRow(it) }
            service.interactor.saveBudget(list)
        }
        single.onComplete()
    }
}
