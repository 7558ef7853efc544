package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.platform.IsolateState

/**
 * Reads the income summary from the budget service isolate.
 */
internal class ReportRowDetailInteractorFetchIncomesClosure2x1(
    private val budgetService: IsolateState,
) : suspend (CoroutineScope) -> Any? {
    /**
     * The scope is unused; the whole read happens inside the budget service isolate.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? =
        budgetService.access(IncomeSummaryCollector)
}
