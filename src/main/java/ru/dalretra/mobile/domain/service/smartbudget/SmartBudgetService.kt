package ru.dalretra.mobile.domain.service.smartbudget

import amount.Amount
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetCalculationMethod
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.plan.BudgetServiceWithCache
import ru.dalretra.mobile.domain.service.plan.PlanRow
import ru.dalretra.mobile.domain.service.plan.PlanService
import ru.dalretra.mobile.domain.service.plan.filterBudgeted
import ru.dalretra.mobile.domain.service.plan.toChildrenResidues
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.daysBetween
import ru.dalretra.mobile.platform.startOfDay

class SmartBudgetService(
    val context: ManagedObjectContext,
    val reportPreferences: ReportPreferences,
    val now: PlatformDate = PlatformDate()
) {

    private val planService = PlanService(
        context, reportPreferences, now
    )

    private val budgetService: BudgetServiceWithCache = planService.getBudgetService()

    val period: MonthPeriod = MonthPeriod(now, this.reportPreferences.monthStartDay)

    val tags by lazy { budgetService.getTags() }

    val accounts by lazy { budgetService.getAccounts() }

    private val balanceMode: SmartBudgetBalanceMode by lazy {
        reportPreferences.smartBudgetBalanceMode
    }

    fun getFilteredRows(): List<SmartBudgetItem> {
        // Read once, because every access to budgetedOutcomeRows rebuilds the rows.
        val budgetedRows = budgetedOutcomeRows
        // A row is dropped when its parent row is also budgeted, so amounts are not shown twice.
        return budgetedRows.filterNot { row ->
            val parentId = budgetService.getParentRowId(row.rowId)
            budgetedRows.any { it.rowId == parentId }
        }
    }

    fun getTotalRemainder(): Decimal {
        return planService.getTotals(period, null, true).incomeTotal.actual
    }

    fun buildAvailableMoney(): SmartBudgetVO.AvailableMoney {
        return if (balanceMode != SmartBudgetBalanceMode.BUDGET_LIMIT) {
            buildBalanceAvailableMoney()
        } else {
            buildBudgetAvailableMoney()
        }
    }

    fun getPlanIncome(): Decimal {
        return planService.getTotals(period, null, true).incomeTotal.plan
    }

    fun getIncomeTotal(): Decimal {
        return planService.getTotals(period, null, true).incomeTotal.remaining
    }

    fun getOutcomeTotal(): Decimal {
        return planService.getTotals(period, null, true).expenseTotal.remaining
    }

    fun getActiveRows(): List<SmartBudgetItem> {
        return getFilteredRows().filter { item ->
            val effectivePlan = item.balance.add(item.income).subtract(item.budget)
            val balanceThirdOfMonth =
                daysBetween(period.shift(1).startDate, addDays(now, 1)).toFloat() / period.lengthInDays
            val isPaid = item.budget == item.rollOver.add(item.childrenTotalResidue)
            // A row stays active unless it is fully paid, or its effective plan is not positive
            // and the fraction of the month given by balanceThirdOfMonth is below the
            // balance-to-budget ratio.
            !isPaid && !(effectivePlan.signum() <= 0 &&
                !(balanceThirdOfMonth >= item.balance.divide(item.budget).toDouble()))
        }
    }

    private fun calculateBudgetRest(date: PlatformDate?): Decimal {
        // BUDGET_LIMIT mode leaves the income rest out of the budget.
        return if (balanceMode == SmartBudgetBalanceMode.BUDGET_LIMIT) {
            Decimal.ZERO
        } else {
            planService.getTotals(period, date, false).incomeTotal.rest
        }
    }

    fun getRemainingBudget(): Decimal {
        return calculateAvailable(null).add(calculateBudgetRest(null))
    }

    fun getRemainingBudgetNextMonth(): Decimal {
        return calculateAvailable(period.startDate).add(calculateBudgetRest(null))
    }

    fun getPlanBalance(): Decimal {
        val planTotals = planService.getTotals(period, null, true)
        return planTotals.incomeTotal.expected.add(planTotals.incomeTotal.carriedOver)
    }

    fun calculateForecast(
        method: SmartBudgetCalculationMethod = reportPreferences.freeMoneyCalculationMethod
    ): Triple<Decimal, Decimal, Decimal> {
        val today = now.startOfDay()
        val monthStart = period.startDate
        val nextMonthStart = period.shift(1).startDate
        val daysSinceNextMonth = daysBetween(nextMonthStart, today)
        val balanceDateNow = calculateAvailable(null)
        val balanceDateToday = calculateAvailable(today)
        val budgetRest = calculateBudgetRest(null)
        // CUMULATIVE spreads next month's starting balance over both day spans; the other method
        // divides today's balance plus the budget rest over the days to next month.
        return if (method == SmartBudgetCalculationMethod.CUMULATIVE) {
            val daysSinceMonthStart = daysBetween(today, monthStart)
            val zeroBalanceNextMonth = calculateAvailable(period.startDate)
            val recommendation =
                maxOf(Decimal.ZERO, zeroBalanceNextMonth.divide(Decimal(daysSinceNextMonth + daysSinceMonthStart)))
            var result =
                budgetRest.add(recommendation.multiply(Decimal(daysSinceMonthStart)))
                    .subtract(maxOf(Decimal.ZERO, zeroBalanceNextMonth)).add(balanceDateToday)
            var balance = recommendation.subtract(balanceDateToday).add(balanceDateNow)
            // A positive result absorbs a negative balance before the result itself is clamped.
            if (result.signum() > 0 && balance.signum() < 0) {
                result = result.add(balance)
                balance = Decimal.ZERO
            }
            // A negative result is moved into balance so the third value is never below zero.
            if (result.signum() < 0) {
                balance = balance.add(result)
                result = Decimal.ZERO
            }
            Triple(recommendation, balance, result)
        } else {
            val totalBalance = balanceDateToday.add(budgetRest)
            val recommendation =
                maxOf(Decimal.ZERO, totalBalance.divide(Decimal(daysSinceNextMonth)))
            val balance =
                minOf(totalBalance, recommendation).subtract(balanceDateToday).add(balanceDateNow)
            Triple(recommendation, balance, Decimal.ZERO)
        }
    }

    fun getBudgetRow(id: BudgetRow.RowId): SmartBudgetItem? {
        val budgetRows = planService.getPlanRows(period, null, true)
        var items = budgetRows.find { it.rowId == id } ?: return null
        // The map is built from the row and its direct plan children only.
        var childRows =
            budgetRows.filter { it.rowId == id || it.planParentId == PlanRow.Id.from(id) }
        val residuesMap = childRows.toChildrenResidues(null) { it.residue }
        return items.toSmartBudgetRow(residuesMap)
    }

    fun getRemainderForMonth(month: MonthPeriod): Decimal {
        return planService.getTotals(month, null, false).expenseTotal.actual
    }

    fun setBudgetLimit(budgetLimit: Decimal) {
        val rowId = BudgetRow.RowId(BudgetRow.Type.TagTotal, false)
        val budgetRows = budgetService.getBudgetRows(period)
        // Does nothing when the period has no total row.
        val byTotal = budgetRows.find { it.rowId == rowId } ?: return
        val incomeTotal = sumBudgetIncome(budgetRows)
        // The total row stores the limit minus transfer spending, so that budgetTotalAmount, which
        // adds sumBudgetIncome back, returns the limit that was entered.
        val newRow = byTotal.edit(budgetLimit.subtract(incomeTotal), true)
        val updatedTemplate = budgetService.replaceRow(newRow, budgetRows)
        // Rows are saved into the period template first, then the context is saved to persist
        // them.
        budgetService.saveRows(period, updatedTemplate)
        budgetService.getContext().save()
    }

    fun setRowPlan(rowId: BudgetRow.RowId, plan: Decimal) {
        val budgetRows = budgetService.getBudgetRows(period)
        val row = budgetRows.find { it.rowId == rowId } ?: return
        val newRow = row.edit(plan)
        val updatedTemplate = budgetService.replaceRow(newRow, budgetRows)
        budgetService.saveRows(period, updatedTemplate)
        budgetService.getContext().save()
    }

    fun recalculateBudgetLimit() {
        val rowId = BudgetRow.RowId(BudgetRow.Type.TagTotal, false)
        val budgetRows = budgetService.getBudgetRows(period)
        val byTotal = budgetRows.find { it.rowId == rowId } ?: return
        // Sum of the balances of the rows directly under the total row
        val childrenTotal = budgetRows.fold(Decimal.ZERO) { sum, row ->
            sum.add(if (budgetService.getParentRowId(row.rowId) == rowId) row.balance else Decimal.ZERO)
        }
        // Writes the sum with the flag false, unlike setBudgetLimit, which passes true.
        val newRow = byTotal.edit(childrenTotal, false)
        val updatedTemplate = budgetService.replaceRow(newRow, budgetRows)
        budgetService.saveRows(period, updatedTemplate)
        budgetService.getContext().save()
    }

    private fun PlanRow.toSmartBudgetRow(residuesMap: Map<PlanRow.Id, Decimal>): SmartBudgetItem {
        return SmartBudgetItem(
            rowId = rowId,
            balance = balance,
            budget = amount,
            rollOver = residue,
            income = planned,
            expense = actual,
            exchangeDifference = forecast,
            childrenTotalResidue = maxOf(Decimal.ZERO, balance.subtract(amount).subtract(planned)),
            amount = total,
            bulkRemainder = residuesMap[planId] ?: Decimal.ZERO
        )
    }

    private fun buildBalanceAvailableMoney(): SmartBudgetVO.AvailableMoney.Balance {
        val balanceDateNow = calculateBalance(null)
        val balanceLimit = balanceLimitValue
        val currency = budgetService.getUser().getCurrency()
        val incomeTotal = getIncomeTotal()
        // Example: income 1000, balance 500, limit 200 gives 1300.
        val planIncome = incomeTotal.add(balanceDateNow).subtract(balanceLimit)
        return SmartBudgetVO.AvailableMoney.Balance(
            planIncome = Amount(planIncome, currency),
            balanceDateNow = Amount(balanceDateNow, currency),
            incomeTotal = Amount(incomeTotal, currency),
            balanceLimit = Amount(balanceLimit, currency)
        )
    }

    private fun calculateBalance(date: PlatformDate?): Decimal {
        return when (balanceMode) {
            // EXCLUDE_OPENING_BALANCE uses only this period's income minus expense plus exchange
            // difference, with no opening balance.
            SmartBudgetBalanceMode.EXCLUDE_OPENING_BALANCE -> {
                val planTotals = planService.getTotals(period, date, false)
                planTotals.incomeTotal.actual
                    .subtract(planTotals.expenseTotal.actual)
                    .add(planTotals.exchangeDifferenceTotal.actual)
            }

            else -> planService.getBalance(date, false)
        }
    }

    /**
     * Only BALANCE mode subtracts the user's limit; other modes use zero.
     */
    private val balanceLimitValue: Decimal
        get() = if (balanceMode == SmartBudgetBalanceMode.BALANCE)
            reportPreferences.balanceLimit
        else
            Decimal.ZERO

    private val budgetTotalAmount: Decimal
        get() {
            val rowId = BudgetRow.RowId(BudgetRow.Type.TagTotal, false)
            val rows = planService.getPlanRows(period, null, true)
            val item = rows.firstOrNull { row ->
                row.rowId == rowId
            }
            // The budget total is counted only when a total row exists and isEmpty() holds;
            // otherwise it is zero.
            return if (item != null && item.isEmpty()) {
                item.balance.add(sumBudgetIncome(rows))
            } else {
                Decimal.ZERO
            }
        }

    /**
     * Sums balances of outgoing transfer rows, leaving out exchange-difference plan rows.
     */
    private fun sumBudgetIncome(rows: List<BudgetRow>): Decimal {
        return rows.fold(Decimal.ZERO) { result, row ->
            val isCounted = !row.rowId.isIncome && row.rowId.type is BudgetRow.Type.Transfer &&
                (row !is PlanRow || row.planId.type !is PlanRow.Type.ExchangeDifference)
            val contribution = if (isCounted) row.balance else Decimal.ZERO
            result.add(contribution)
        }
    }

    /**
     * In BUDGET_LIMIT mode the available amount is the budget minus actual and remaining expense;
     * in other modes it is the balance minus the limit, plus remaining income minus its rest,
     * minus remaining expense.
     */
    private fun calculateAvailable(date: PlatformDate?): Decimal {
        val planTotals = planService.getTotals(period, date, false)
        return if (balanceMode != SmartBudgetBalanceMode.BUDGET_LIMIT)
            calculateBalance(date).subtract(balanceLimitValue)
                .add(planTotals.incomeTotal.remaining)
                .subtract(planTotals.incomeTotal.rest)
                .subtract(planTotals.expenseTotal.remaining)
        else
            budgetTotalAmount
                .subtract(planTotals.expenseTotal.actual)
                .subtract(planTotals.expenseTotal.remaining)
    }

    fun buildBudgetAvailableMoney(): SmartBudgetVO.AvailableMoney.BudgetLimit {
        val currency = budgetService.getUser().getCurrency()
        val budget = budgetTotalAmount
        val remainder = getRemainderForMonth(period)
        return SmartBudgetVO.AvailableMoney.BudgetLimit(
            planIncome = Amount(budget.subtract(remainder), currency),
            budgetIncome = Amount(budget, currency),
            budgetSpent = Amount(remainder, currency)
        )
    }

    val budgetedOutcomeRows: List<SmartBudgetItem>
        get() {
            // Income rows are removed before residues are computed, so only outcome rows feed the
            // map.
            val transfers = planService.getPlanRows(period, null, true).filterNot { row ->
                row.rowId.isIncome
            }
            val residuesMap = transfers.toChildrenResidues(null) { filteredRow ->
                filteredRow.residue
            }
            return transfers.filterBudgeted()
                .map { filteredRow -> filteredRow.toSmartBudgetRow(residuesMap) }
        }
}
