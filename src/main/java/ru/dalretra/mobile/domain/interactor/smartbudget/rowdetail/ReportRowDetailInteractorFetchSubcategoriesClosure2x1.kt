/*
 * Collects the budget rows whose category's parentId equals the given tag and sums their residues.
 * All the work runs in one access call on the smart budget service, in the user's currency. The
 * calling scope is not used.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.CoroutineScope
import amount.Amount
import ru.dalretra.mobile.domain.interactor.smartbudget.mapRegularOutcomes
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.IsolateState

internal class ReportRowDetailInteractorFetchSubcategoriesClosure2x1(
    private val budgetService: IsolateState<SmartBudgetService>,
    private val tagId: String
) : suspend (CoroutineScope) -> RowSubcategoriesVO {
    override suspend fun invoke(scope: CoroutineScope): RowSubcategoriesVO {
        return budgetService.access { budgetService: SmartBudgetService ->
            val currency = budgetService.context.user.currency.data
            // Every budgeted outcome row is mapped first, because the filter reads the category of
            // the mapped rows.
            val rows = mapRegularOutcomes(budgetService.budgetedOutcomeRows, currency, budgetService)
            val subcategories = rows.filter { it.category.parentId == tagId }
            // Total residue of all rows belonging to the tag
            val total = subcategories.fold(Decimal.zero) { sum, row -> sum + row.residue.sum }.let { Amount(it, currency) }
            RowSubcategoriesVO(total, subcategories)
        }
    }
}
