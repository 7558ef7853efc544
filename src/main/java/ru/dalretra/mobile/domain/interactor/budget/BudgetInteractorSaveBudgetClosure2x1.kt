package ru.dalretra.mobile.domain.interactor.budget

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.platform.IsolateState

// Hands the rows to the budget service's isolated state to be saved there.
internal class BudgetInteractorSaveBudgetClosure2x1(
    private val budgetService: IsolateState,
    private val rows: List<BudgetRow>
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument goes unused; saving runs entirely through the service's isolated state,
     * not in the caller's scope.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Passes the same rows list the closure was built with.
        budgetService.access(BudgetInteractorSaveBudgetClosure2x1x1(rows))
    }
}
