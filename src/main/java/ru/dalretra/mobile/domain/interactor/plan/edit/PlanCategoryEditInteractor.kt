package ru.dalretra.mobile.domain.interactor.plan.edit

import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.budget.BudgetRowInfo
import ru.dalretra.mobile.domain.service.budget.BudgetService
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.IsolateState

// Загружает строку бюджета за месяц из budgetService.
private suspend fun PlanCategoryEditInteractor.fetchRow(
    budgetServiceState: IsolateState,
    month: MonthPeriod,
    completePlan: Boolean,
    budgetId: BudgetRow.BudgetId
): BudgetRow? = withContext(backgroundContext) {
    // Yields null when no row for the month has this budgetId.
    budgetServiceState.access { budgetService: BudgetService ->
        budgetService.getRows(month, completePlan).firstOrNull {
            it.rowId == budgetId
        }
    }
}

// Если тип строки (доход/расход) не задан, он берётся из категории,
// когда та видна только в одном из бюджетов.
private suspend fun PlanCategoryEditInteractor.getRowId(budgetServiceState: IsolateState, tagId: String, isIncome: Boolean?): BudgetRow.BudgetId? {
    return withContext(backgroundContext) {
        budgetServiceState.access { budgetService: BudgetService ->
            val tag = budgetService.tags[tagId]
            // Without an explicit isIncome, a tag visible in both budgets or in neither, or a
            // missing tag, gives no type, so the result is null.
            val computedIncome = isIncome ?: tag?.takeIf {
                it.visibleInIncomeBudget != it.visibleInOutcomeBudget
            }?.visibleInIncomeBudget

            computedIncome?.let {
                BudgetRow.BudgetId(BudgetRow.Type.Tag(tagId), it)
            }
        }
    }
}

// Пишет план через budgetService и сохраняет изменения.
private suspend fun PlanCategoryEditInteractor.savePlan(budgetServiceState: IsolateState, month: MonthPeriod,
                                                        rowId: BudgetRow.BudgetId, plan: Decimal,
                                                        cache: PlanCategoryEditInteractor.EditRow): PlanCategoryEditInteractor.EditRow? {
    return withContext(backgroundContext) {
        budgetServiceState.access { budgetService: BudgetService ->
            val budgets = budgetService.getRows(month, false)
            val updatedBudgets = budgetService.updateRows(
                BudgetRowInfo(rowId, plan, cache.geo, cache.totalChanged, false), budgets
            )
            // Rows are updated, stored for the month and then the context is saved; the re-read
            // below relies on this order.
            budgetService.saveRows(month, updatedBudgets)
            budgetService.context.save()
            // свежая строка бюджета после сохранения
            val refreshed = budgetService.getRows(month, false).firstOrNull {
                it.rowId == rowId
            }

            // Null when the saved row is not found again or its balance is zero.
            refreshed?.takeIf {
                it.balance.signum() != 0
            }?.let {
                // Remaining is the new plan minus the cached plan sum, e.g. plan 500 with sum 300
                // gives 200.
                cache.copy(factAmount = cache.factAmount.copy(plan),
                    remainingAmount = cache.remainingAmount.copy(plan.minus(cache.planAmount.sum)),
                    isModified = false)
            }
        }
    }
}
