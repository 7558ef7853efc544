package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.IsolateState

/**
 * Loads the subcategories of a tag row in the interactor's background context.
 * Returns null if the row is not a tag row or has no tag id.
 */
internal class ReportRowDetailInteractorFetchSubcategoriesClosure2(
    private val budgetId: BudgetRow.RowId,
    private val interactor: ReportRowDetailInteractor,
) : suspend (IsolateState<SmartBudgetService>) -> RowSubcategoriesVO? {
    override suspend fun invoke(state: IsolateState<SmartBudgetService>): RowSubcategoriesVO? {
        // A row of any other type, or a tag row without a tag id, yields null before any switch to
        // the background context.
        val type = budgetId.type as? BudgetRow.Type.Tag ?: return null
        val tagId = type.tagId ?: return null

        // The nested closure receives the already unwrapped non-null tag id.
        return withContext(
            interactor.backgroundContext,
            ReportRowDetailInteractorFetchSubcategoriesClosure2x1(state, tagId),
        )
    }
}
