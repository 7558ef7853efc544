/*
 * Builds the summary rows for a plan screen and the view objects for fact operations.
 * openingBalanceRow wraps a single balance in a row of its own. mapToPlanRows first sorts the plan
 * budget rows with one comparator and then turns each one into a summary row through
 * makePlanSummaryRow, which branches on the row's subtype. Transaction.toVO works apart from the
 * plan rows. It picks, by transaction type, which of the two instrument amounts and which account
 * to show.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import amount.Amount
import compare.pickAmount
import app.budget.Instrument2 as Instrument
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.plan.PlanBudgetRow
import ru.dalretra.mobile.domain.service.plan.PlanRow
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.DebtType
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.Payee
import ru.dalretra.mobile.platform.Decimal

fun openingBalanceRow(openingBalance: Decimal, currency: Instrument): PlanSummaryRow {
    return createOpeningBalanceRow(openingBalance, currency)
}

/**
 * The opening balance goes in as the budget amount, while fact, delta and previous delta are zero
 * in the same currency. The row is marked as income, and its tag and planId carry the same fixed
 * tag id.
 */
private fun createOpeningBalanceRow(amount: Decimal, currency: Instrument): PlanSummaryRow {
    val row = PlanSummaryRow(
        icon = PlanSummaryRow.Icon.OpeningBalance,
        titleId = "",
        isIncome = true,
        ratedBudget = Amount(
            value = amount,
            instrument = currency,
        ),
        ratedFact = Amount(
            value = Decimal.ZERO,
            instrument = currency,
        ),
        ratedDelta = Amount(
            value = Decimal.ZERO,
            instrument = currency,
        ),
        ratedPrevDelta = Amount(
            value = Decimal.ZERO,
            instrument = currency,
        ),
        showCatchUp = false,
        tag = BudgetRow.RowId(
            type = BudgetRow.Type.Tag("00000000-0000-0000-0000-000000000007"),
            isIncome = true,
        ),
        planId = PlanRow.Id(
            type = PlanRow.Type.Tag("00000000-0000-0000-0000-000000000007"),
            isIncome = true
        ),
    )
    return row
}

fun List<PlanBudgetRow>.mapToPlanRows(
    exchangeRate: Float?,
    mainCurrency: Instrument,
): List<PlanSummaryRow> {
    // Maps each budgetId to its first planned row, so a duplicate id keeps only the first. The
    // comparator uses this map to find a child's parent row.
    val plannedRowById = filterIsInstance<PlanBudgetRow.PlannedRow>().groupBy { it.budgetId }.mapValues { entry -> entry.value.first() }
    // Planned rows go first, then transfers, then unplanned rows
    return sortedWith { l, r ->
        val lIsUnplanned = l is PlanBudgetRow.OtherRow
        val lIsPlanned = l is PlanBudgetRow.PlannedRow
        val lIsTransfer = l is PlanBudgetRow.Transfer
        val rIsUnplanned = r is PlanBudgetRow.OtherRow
        val rIsPlanned = r is PlanBudgetRow.PlannedRow
        val rIsTransfer = r is PlanBudgetRow.Transfer
        val value = when {
            lIsUnplanned && rIsUnplanned -> r.fact.compareTo(l.fact)
            lIsUnplanned && rIsPlanned -> 1
            lIsPlanned && rIsUnplanned -> -1
            lIsTransfer && rIsPlanned -> 1
            lIsPlanned && rIsTransfer -> -1
            lIsUnplanned && rIsTransfer -> 1
            lIsTransfer && rIsUnplanned -> -1
            lIsTransfer && rIsTransfer -> (l as PlanBudgetRow.Transfer).type.compareTo((r as PlanBudgetRow.Transfer).type)

            l is PlanBudgetRow.PlannedRow && r is PlanBudgetRow.PlannedRow -> {
                // Category type decides first. Only rows of the same category type reach the
                // parent and amount checks below.
                val categoryComparison = l.category.type.compareTo(r.category.type)
                if (categoryComparison != 0) {
                    categoryComparison
                } else {
                    // A parent row goes before its child rows
                    val isLParentOfR = l.budgetId == r.parentId
                    val isRParentOfL = r.budgetId == l.parentId
                    // This catches only a direct parent-child pair. Rows with no such link fall
                    // through to the comparison by parent amount.
                    val parentFirst = when {
                        isLParentOfR -> -1
                        isRParentOfL -> 1
                        else -> 0
                    }
                    if (parentFirst != 0) {
                        parentFirst
                    } else {
                        // A child is ranked by its parent's values, and a row is its own parent
                        // when it has no parentId or the parent is not in the map. This keeps
                        // siblings together under one parent. Example: if pickAmount gives 500 for
                        // parent A and 300 for parent B, a child of B whose own amount is 1000
                        // still sorts after A.
                        val leftParent = if (l.parentId != null) plannedRowById[l.parentId] ?: l else l
                        val rightParent = if (r.parentId != null) plannedRowById[r.parentId] ?: r else r
                        val leftAmount = pickAmount(leftParent.fact, leftParent.budget)
                        val rightAmount = pickAmount(rightParent.fact, rightParent.budget)
                        // Parent groups are ordered by amount, largest first, then by category
                        // title and then by category id. Only rows that resolve to the same parent
                        // reach the last step.
                        val compareByAmount = rightAmount.compareTo(leftAmount)
                        if (compareByAmount != 0) {
                            compareByAmount
                        } else {
                            val compareByName = leftParent.category.title.compareTo(rightParent.category.title)
                            if (compareByName != 0) {
                                compareByName
                            } else {
                                val compareById = leftParent.category.id.compareTo(rightParent.category.id)
                                if (compareById != 0) {
                                    compareById
                                } else {
                                    // Siblings under the same parent are ordered by their own
                                    // pickAmount, largest first.
                                    pickAmount(r.fact, r.budget).compareTo(pickAmount(l.fact, l.budget))
                                }
                            }
                        }
                    }
                }
            }
            else -> throw UnsupportedOperationException("could not compare plan budget row $l and $r")
        }
        value
    }.map {
        makePlanSummaryRow(
            row = it,
            exchangeRate = exchangeRate,
            mainCurrency = mainCurrency,
        )
    }
}

private fun makePlanSummaryRow(
    row: PlanBudgetRow,
    exchangeRate: Float?,
    mainCurrency: Instrument,
): PlanSummaryRow {
    // Planned rows get their amounts from summaryAmounts, which is given the budget, fact, income
    // flag, forecast flag, planned value and exchange rate. Unplanned rows have a zero budget and
    // a delta equal to the negated fact, so a fact of 120 gives a delta of -120. They have no tag
    // or planId, so they link to no budget row.
    val summaryRow = when (row) {
        is PlanBudgetRow.PlannedRow -> plannedSummaryRow(
            row,
            summaryAmounts(
                row.budget,
                row.fact,
                row.budgetId.isIncome,
                row.isForecast,
                row.planned,
                exchangeRate,
                mainCurrency,
            ),
            mainCurrency,
        )
        is PlanBudgetRow.OtherRow -> PlanSummaryRow(
            icon = PlanSummaryRow.Icon.Unplanned,
            titleId = "",
            isIncome = row.isIncome,
            ratedBudget = Amount(
                value = Decimal.ZERO,
                instrument = mainCurrency,
            ),
            ratedFact = Amount(
                value = row.fact,
                instrument = mainCurrency,
            ),
            ratedDelta = Amount(
                value = -row.fact,
                instrument = mainCurrency,
            ),
            ratedPrevDelta = Amount(
                value = Decimal.ZERO,
                instrument = mainCurrency,
            ),
            showCatchUp = false,
            tag = null,
            planId = null,
        )
        is PlanBudgetRow.Transfer -> transferSummaryRow(row, mainCurrency)
    }
    return summaryRow
}

fun Transaction.toVO(): FactOperationVO {
    // toInstrumentAmounts is called once for each value. The main amount keeps its sign in the
    // account's instrument, and the additional amount is negated in the additional account's
    // instrument.
    val amount = toInstrumentAmounts().let { Amount(it.amount, it.account.instrument) }
    val additionalAmount = toInstrumentAmounts().let { Amount(-it.additionalAmount, it.additionalAccount.instrument) }
    return when (type) {
        // For income and outcome the main amount is shown when it is positive. Otherwise the
        // negated additional amount is shown, so a main amount of 0 with an additional amount of
        // 50 shows -50.
        MoneyObject.Type.INCOME,
        MoneyObject.Type.OUTCOME -> FactOperationVO.Transaction2(
            id = id,
            icon = tag?.firstOrNull()?.icon,
            color = tag?.firstOrNull()?.color?.toInt(),
            categoryTitle = tag?.joinToString { tag -> tag.displayTitle } ?: "",
            amount = if (amount.sign() > 0) amount else additionalAmount,
            date = date,
            time = "",
            outcomeAccountTitle = outcomeAccount.title,
            payeeTitle = Payee.of(merchant, payee)?.title,
            comment = comment,
        )
        // A debt shows the main amount and the income account, while a loan shows the negated
        // additional amount and the outcome account. The !! means that a null from Payee.of throws
        // NullPointerException here.
        MoneyObject.Type.LOAN,
        MoneyObject.Type.DEBT -> FactOperationVO.Debt(
            id = id,
            debtType = if (type == MoneyObject.Type.LOAN) DebtType.LOAN else DebtType.DEBT,
            title = Payee.of(merchant, payee)!!.title,
            amount = if (type == MoneyObject.Type.DEBT) amount else additionalAmount,
            date = date,
            time = "",
            accountTitle = (if (type == MoneyObject.Type.DEBT) incomeAccount else outcomeAccount).title,
            comment = comment,
        )
        // The outgoing side uses the negated additional amount and the incoming side uses the main
        // amount. Time and fee comment are left empty.
        MoneyObject.Type.TRANSFER -> FactOperationVO.Transfer(
            id = id,
            time = "",
            outcomeAccountTitle = this.outcomeAccount.title,
            incomeAccountTitle = this.incomeAccount.title,
            amountOut = additionalAmount,
            amountIn = amount,
            date = date,
            feeComment = "",
            comment = comment,
        )
    }
}
