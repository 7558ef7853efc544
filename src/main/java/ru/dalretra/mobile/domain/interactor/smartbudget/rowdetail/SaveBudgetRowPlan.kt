/*
 * Extension on IsolateState whose whole body runs inside one access call, so the plan write and
 * the follow-up read of budgetedOutcomeRows use the same service instance. The result is null when
 * no outcome row shares the input row's budgetId, so callers must handle a missing row.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import amount.Amount
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.IsolateState

// Sets the new plan for the row, then rebuilds the row from the recalculated budget figures.
suspend fun IsolateState<SmartBudgetService>.saveBudgetRowPlan(
    row: SmartBudgetVO.BudgetedRow,
    plan: Decimal
): SmartBudgetVO.BudgetedRow? =
    access { budgetService: SmartBudgetService ->
        budgetService.setRowPlan(row.budgetId, plan)
        // Read after setRowPlan, so any recalculation the write triggers is picked up. Each amount
        // keeps the input row's instrument and takes only its value from vo. Copy leaves every
        // other field of row unchanged.
        budgetService.budgetedOutcomeRows
            .firstOrNull { it.budgetId == row.budgetId }
            ?.let { vo ->
                row.copy(
                    budget = Amount(vo.budget, row.budget.instrument),
                    fact = Amount(vo.fact, row.fact.instrument),
                    residue = Amount(vo.residue, row.residue.instrument),
                    planned = Amount(vo.planned, row.planned.instrument),
                    processed = Amount(vo.processed, row.processed.instrument),
                    deltaResidue = Amount(vo.deltaResidue, row.deltaResidue.instrument)
                )
            }
    }
