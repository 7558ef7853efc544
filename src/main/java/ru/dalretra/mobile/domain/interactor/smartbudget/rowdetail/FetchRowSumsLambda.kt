/*
 * Builds the row-edit figures for one tag-budgeted row. The planned sum and the residue come from
 * the row itself. The last-month and average figures come from transactions that are fetched over
 * oldestPeriod.startDate to month.startDate and limited to the visible accounts and to the row's
 * tag and its direct children. Fetched transactions are grouped into MonthPeriod buckets. Each
 * bucket is summed from the income or outcome half of splitAmounts, expressed in the user's
 * currency instrument.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import amount.Amount
import range.DateRange
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.MoneyObjectPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.report.CalculationContext
import ru.dalretra.mobile.domain.service.report.splitAmounts
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.Decimal

internal class FetchRowSumsLambda(
    private val row: SmartBudgetVO.BudgetedRow,
    private val oldestPeriod: MonthPeriod,
    private val month: MonthPeriod,
) : (SmartBudgetService) -> RowEditVO {
    override fun invoke(budgetService: SmartBudgetService): RowEditVO {
        val context = budgetService.context
        val instrument = context.user.currency
        val currency = instrument.data

        val requestTagIds: Set<String?>
        // Only tag-type rows are accepted; a row of any other BudgetRow.Type makes this cast
        // throw.
        val tagId = (row.budgetId.type as BudgetRow.Type.Tag).tagId
        // A null tag id is passed on as the only requested id. Otherwise, only the tag and tags
        // whose parent is that tag are matched, so grandchildren are not included.
        if (tagId == null) {
            requestTagIds = setOf(null)
        } else {
            // the tag itself and its child tags
            requestTagIds = context.fetch(
                FetchRequest(Tag2::class)
            ).filter { it.id == tagId || it.parent?.id == tagId }
                .map { it.id }
                .toSet()
        }

        // filterIsInstance keeps only String ids and drops any other entries, such as nulls,
        // before the set is built.
        val accountIds = MoneyObjectPredicate.getVisibleAccounts(context).filterIsInstance<String>().toSet()
        val predicate = TransactionFilter2(
            date = DateRange(oldestPeriod.startDate, month.startDate),
            accountIds = accountIds,
            tagIds = requestTagIds
        )
        // The same visible-account set drives both the fetch filter and the split calculation.
        val calculationContext = CalculationContext(accountIds)

        val operations = context.fetch(
            FetchRequest(
                Transaction::class, predicate,
                setOf(
                    MoneyOperation.stateProperty(),
                    MoneyObject.incomeProperty(),
                    MoneyObject.incomeAccountProperty(),
                    MoneyObject.outcomeProperty(),
                    MoneyObject.outcomeAccountProperty()
                )
            )
        )
        // Buckets are built with month.day as their start day so that their keys compare equal to
        // month.shift(-1) in the lookup below.
        val operationsByMonth = operations.groupBy { MonthPeriod(it.date, month.day) }
        // splitAmounts yields a pair; income rows take its first value, and all other rows take
        // its second.
        val sumByMonth: Map<MonthPeriod, Decimal> = operationsByMonth.mapValues { (_, ops) ->
            ops.fold(Decimal.ZERO) { res, operation -> res + operation.splitAmounts(instrument, calculationContext).let { if (row.budgetId.isIncome) it.first else it.second } }
        }

        // A month with no operations has no bucket, so it counts as zero.
        val fact = sumByMonth[month.shift(-1)] ?: Decimal.ZERO // last month
        // All buckets are added up and divided by a fixed 3, whatever the number of buckets. A
        // single bucket of 90 therefore gives 30.
        val residue3 = sumByMonth.values.fold(Decimal.ZERO) { result, i -> result + i } / Decimal(3) // the last 3 months

        // The residue copies the row's budget amount, keeping its currency, with fact subtracted.
        // A budget of 1000 with a fact of 400 gives 600.
        return RowEditVO(
            sum = row.budget,
            residue = row.budget.copy(sum = row.budget.sum - row.fact.sum),
            lastExpense = Amount(fact, currency),
            averageExpense = Amount(residue3, currency)
        )
    }
}
