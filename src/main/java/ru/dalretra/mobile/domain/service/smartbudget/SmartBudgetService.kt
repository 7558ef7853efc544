/*
 * Computes smart-budget figures for one month period (available money, daily spending forecasts,
 * active rows) from PlanService totals and rows, and writes limit and plan edits back through the
 * budget service. The period comes from now and the month start day, and balanceMode is read once
 * per instance, so all figures of one instance share the same month and mode. Most getters
 * recompute totals on every access. Each edit reads the period's rows, edits one, merges it with
 * updateRows, saves the rows for the period and only then saves the context.
 */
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
import ru.dalretra.mobile.domain.service.plan.filterIsSignificant
import ru.dalretra.mobile.domain.service.plan.sumChildrenByParent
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

    /**
     * Built from the same context, preferences and now as this service, so budgetService below
     * works on the same data and date.
     */
    private val planService = PlanService(
        context, reportPreferences, now
    )

    private val budgetService: BudgetServiceWithCache = planService.budgetService()

    val period: MonthPeriod = MonthPeriod(now, this.reportPreferences.monthStartDay)

    val tags by lazy { budgetService.tags }

    val accounts by lazy { budgetService.accounts }

    /**
     * Lazy, so a mode changed in the preferences after first use is not seen by this instance.
     */
    private val balanceMode: SmartBudgetBalanceMode by lazy {
        reportPreferences.smartBudgetBalanceMode
    }

    /**
     * Keeps only the topmost budgeted rows: if a parent and its child are both budgeted, only the
     * parent stays. Each row scans the whole list.
     */
    fun getFilteredRows(): List<SmartBudgetItem> {
        val budgetedRows = budgetedOutcomeRows
        return budgetedRows.filterNot { row ->
            val parentId = budgetService.parentOf(row.rowId)
            budgetedRows.any { it.rowId == parentId }
        }
    }

    val totalRemainder: Decimal get() {
        return planService.getTotals(period, null, true).income.fact
    }

    fun buildAvailableMoney(): SmartBudgetVO.AvailableMoney {
        // Every mode except BUDGET_LIMIT shows the balance-based view.
        return if (balanceMode != SmartBudgetBalanceMode.BUDGET_LIMIT) {
            buildBalanceAvailableMoney()
        } else {
            buildBudgetAvailableMoney()
        }
    }

    val planIncome: Decimal get() {
        return planService.getTotals(period, null, true).income.budget
    }

    val incomeTotal: Decimal get() {
        return planService.getTotals(period, null, true).income.residue
    }

    val outcomeTotal: Decimal get() {
        return planService.getTotals(period, null, true).expense.residue
    }

    /**
     * Drops paid rows, where budget equals residue plus deltaResidue. Also hides a row when fact
     * plus planned minus budget is not positive and the day fraction is below fact/budget, e.g.
     * fact 600 of budget 1000 gives 0.6.
     */
    fun getActiveRows(): List<SmartBudgetItem> {
        return getFilteredRows().filter { item ->
            val effectivePlan = item.fact.add(item.planned).subtract(item.budget)
            // Days between the next month's start and tomorrow, divided by the month length.
            val balanceThirdOfMonth =
                period.shift(1).startDate.daysBetween(now.addDays(1)).toFloat() / period.lengthInDays
            val isPaid = item.budget == item.residue.add(item.deltaResidue)
            !isPaid && !(effectivePlan.signum() <= 0 &&
                !(balanceThirdOfMonth >= item.fact.divide(item.budget).toDouble()))
        }
    }

    /**
     * No budget rest in BUDGET_LIMIT mode; otherwise the expired income up to date.
     */
    private fun calculateBudgetRest(date: PlatformDate?): Decimal {
        return if (balanceMode == SmartBudgetBalanceMode.BUDGET_LIMIT) {
            Decimal.ZERO
        } else {
            planService.getTotals(period, date, false).income.expired
        }
    }

    val remainingBudget: Decimal get() {
        return calculateAvailable(null).add(calculateBudgetRest(null))
    }

    val remainingBudgetNextMonth: Decimal get() {
        // Same as remainingBudget but with available money taken at the period start date instead
        // of with no date.
        return calculateAvailable(period.startDate).add(calculateBudgetRest(null))
    }

    val planBalance: Decimal get() {
        return planService.getTotals(period, null, true).income.planned
    }

    /**
     * Returns recommendation, balance and result. CUMULATIVE spreads the available amount at
     * period start over both day counts and then moves amounts between result and balance. Any
     * other method divides today's total balance by the days to next month and returns zero as
     * result.
     */
    fun calculateForecast(
        method: SmartBudgetCalculationMethod = reportPreferences.freeMoneyCalculationMethod
    ): Triple<Decimal, Decimal, Decimal> {
        val today = now.startOfDay()
        val monthStart = period.startDate
        val nextMonthStart = period.shift(1).startDate
        val daysSinceNextMonth = nextMonthStart.daysBetween(today)
        // The difference between the undated and today's figure is carried into the returned
        // balance by both methods.
        val balanceDateNow = calculateAvailable(null)
        val balanceDateToday = calculateAvailable(today)
        val budgetRest = calculateBudgetRest(null)
        return if (method == SmartBudgetCalculationMethod.CUMULATIVE) {
            val daysSinceMonthStart = today.daysBetween(monthStart)
            val zeroBalanceNextMonth = calculateAvailable(period.startDate)
            val recommendation =
                maxOf(Decimal.ZERO, zeroBalanceNextMonth.divide(Decimal(daysSinceNextMonth + daysSinceMonthStart)))
            var result =
                budgetRest.add(recommendation.multiply(Decimal(daysSinceMonthStart)))
                    .subtract(maxOf(Decimal.ZERO, zeroBalanceNextMonth)).add(balanceDateToday)
            var balance = recommendation.subtract(balanceDateToday).add(balanceDateNow)
            // A positive result absorbs a negative balance, e.g. result 100 and balance -30 become
            // 70 and 0.
            if (result.signum() > 0 && balance.signum() < 0) {
                result = result.add(balance)
                balance = Decimal.ZERO
            }
            // A negative result is moved into balance, e.g. result -20 and balance 50 become 0 and
            // 30.
            if (result.signum() < 0) {
                balance = balance.add(result)
                result = Decimal.ZERO
            }
            Triple(recommendation, balance, result)
        } else {
            val totalBalance = balanceDateToday.add(budgetRest)
            // Never negative, e.g. a total balance of 3000 with 10 as the day count gives 300.
            val recommendation =
                maxOf(Decimal.ZERO, totalBalance.divide(Decimal(daysSinceNextMonth)))
            val balance =
                minOf(totalBalance, recommendation).subtract(balanceDateToday).add(balanceDateNow)
            Triple(recommendation, balance, Decimal.ZERO)
        }
    }

    /**
     * Returns null if no row has this id. Otherwise the children residue is summed over the row
     * and the rows whose plan parent is this id.
     */
    fun getBudgetRow(id: BudgetRow.RowId): SmartBudgetItem? {
        val budgetRows = planService.rows(period)
        var items = budgetRows.find { it.id == id } ?: return null
        var childRows =
            budgetRows.filter { it.id == id || it.planParentId == PlanRow.Id.fromBudgetId(id) }
        val residuesMap = childRows.sumChildrenByParent(null) { it.residue }
        return items.toSmartBudgetRow(residuesMap)
    }

    /**
     * Expense fact of any given month, not only this service's period.
     */
    fun getRemainderForMonth(month: MonthPeriod): Decimal {
        return planService.getTotals(month, null, false).expense.fact
    }

    /**
     * Stores the limit minus the counted transfer budgets, because budgetTotalAmount adds them
     * back: limit 50000 with transfers 5000 stores 45000 and reads back 50000. Does nothing if the
     * total row is missing.
     */
    fun setBudgetLimit(budgetLimit: Decimal) {
        val rowId = BudgetRow.RowId(BudgetRow.Type.TagTotal, false)
        val budgetRows = budgetService.getRows(period)
        val byTotal = budgetRows.find { it.id == rowId } ?: return
        val incomeTotal = sumBudgetIncome(budgetRows)
        // Passes true as the second argument, whereas recalculateBudgetLimit passes false.
        val newRow = byTotal.edit(budgetLimit.subtract(incomeTotal), true)
        val updatedTemplate = budgetService.updateRows(newRow, budgetRows)
        budgetService.saveRows(period, updatedTemplate)
        budgetService.context.save()
    }

    fun setRowPlan(rowId: BudgetRow.RowId, plan: Decimal) {
        val budgetRows = budgetService.getRows(period)
        val row = budgetRows.find { it.id == rowId } ?: return
        val newRow = row.edit(plan)
        val updatedTemplate = budgetService.updateRows(newRow, budgetRows)
        budgetService.saveRows(period, updatedTemplate)
        budgetService.context.save()
    }

    /**
     * Replaces the total row's budget with the sum of the budgets of its direct children. Does
     * nothing without a total row.
     */
    fun recalculateBudgetLimit() {
        val rowId = BudgetRow.RowId(BudgetRow.Type.TagTotal, false)
        val budgetRows = budgetService.getRows(period)
        val byTotal = budgetRows.find { it.id == rowId } ?: return
        // Sum of the balances of the rows directly under the total row
        val childrenTotal = budgetRows.fold(Decimal.ZERO) { sum, row ->
            sum.add(if (budgetService.parentOf(row.id) == rowId) row.budget else Decimal.ZERO)
        }
        val newRow = byTotal.edit(childrenTotal, false)
        val updatedTemplate = budgetService.updateRows(newRow, budgetRows)
        budgetService.saveRows(period, updatedTemplate)
        budgetService.context.save()
    }

    /**
     * childrenResidue is zero when the map has no entry for planId. deltaResidue is the residue
     * left over the children and is never negative: residue 500 with children 300 gives 200, with
     * children 700 gives 0.
     */
    private fun PlanRow.toSmartBudgetRow(residuesMap: Map<PlanRow.Id, Decimal>): SmartBudgetItem {
        return SmartBudgetItem(
            rowId = id,
            budget = budget,
            fact = fact,
            residue = residue,
            planned = planned,
            processed = processed,
            delta = delta,
            plannedCount = plannedCount,
            childrenResidue = residuesMap[planId] ?: Decimal.ZERO,
            deltaResidue = maxOf(Decimal.ZERO, residue.subtract(residuesMap[planId] ?: Decimal.ZERO))
        )
    }

    /**
     * available is income residue plus the current balance minus the limit, e.g. 20000 + 5000 -
     * 3000 = 22000.
     */
    private fun buildBalanceAvailableMoney(): SmartBudgetVO.AvailableMoney.Balance {
        val balanceDateNow = calculateBalance(null)
        val balanceLimit = balanceLimitValue
        val currency = budgetService.user.currency.data
        val incomeTotal = this.incomeTotal
        val planIncome = incomeTotal.add(balanceDateNow).subtract(balanceLimit)
        return SmartBudgetVO.AvailableMoney.Balance(
            available = Amount(planIncome, currency),
            balance = Amount(balanceDateNow, currency),
            incomes = Amount(incomeTotal, currency),
            limit = Amount(balanceLimit, currency)
        )
    }

    /**
     * EXCLUDE_OPENING_BALANCE uses only this period's income fact minus expense fact plus exchange
     * difference. Every other mode asks planService for the balance.
     */
    private fun calculateBalance(date: PlatformDate?): Decimal {
        return when (balanceMode) {
            SmartBudgetBalanceMode.EXCLUDE_OPENING_BALANCE -> {
                val planTotals = planService.getTotals(period, date, false)
                planTotals.income.fact
                    .subtract(planTotals.expense.fact)
                    .add(planTotals.exchangeDifference.fact)
            }

            else -> planService.getBalance(date)
        }
    }

    /**
     * The balance limit applies only in BALANCE mode and is zero in every other mode.
     */
    private val balanceLimitValue: Decimal
        get() = if (balanceMode == SmartBudgetBalanceMode.BALANCE)
            reportPreferences.balanceLimit
        else
            Decimal.ZERO

    /**
     * Zero unless the total row exists and is locked. Then it is the stored budget plus the
     * counted transfers, undoing the subtraction done in setBudgetLimit.
     */
    private val budgetTotalAmount: Decimal
        get() {
            val rowId = BudgetRow.RowId(BudgetRow.Type.TagTotal, false)
            val rows = planService.rows(period)
            val item = rows.firstOrNull { row ->
                row.id == rowId
            }
            return if (item != null && item.isLocked) {
                item.budget.add(sumBudgetIncome(rows))
            } else {
                Decimal.ZERO
            }
        }

    /**
     * Counts only non-income Transfer rows. PlanRows of ExchangeDifference type are skipped, and
     * rows that are not PlanRows count whenever the first two checks pass.
     */
    private fun sumBudgetIncome(rows: List<BudgetRow>): Decimal {
        return rows.fold(Decimal.ZERO) { result, row ->
            val isCounted = !row.id.isIncome && row.id.type is BudgetRow.Type.Transfer &&
                (row !is PlanRow || row.planId.type !is PlanRow.Type.ExchangeDifference)
            val contribution = if (isCounted) row.budget else Decimal.ZERO
            result.add(contribution)
        }
    }

    /**
     * Balance modes: balance minus limit plus income residue minus expired income minus expense
     * residue. BUDGET_LIMIT: budget total minus expense fact minus expense residue.
     */
    private fun calculateAvailable(date: PlatformDate?): Decimal {
        val planTotals = planService.getTotals(period, date, false)
        return if (balanceMode != SmartBudgetBalanceMode.BUDGET_LIMIT)
            calculateBalance(date).subtract(balanceLimitValue)
                .add(planTotals.income.residue)
                .subtract(planTotals.income.expired)
                .subtract(planTotals.expense.residue)
        else
            budgetTotalAmount
                .subtract(planTotals.expense.fact)
                .subtract(planTotals.expense.residue)
    }

    /**
     * available is the budget total minus this period's expense fact, e.g. 50000 - 32000 = 18000.
     */
    fun buildBudgetAvailableMoney(): SmartBudgetVO.AvailableMoney.BudgetLimit {
        val currency = budgetService.user.currency.data
        val budget = budgetTotalAmount
        val remainder = getRemainderForMonth(period)
        return SmartBudgetVO.AvailableMoney.BudgetLimit(
            available = Amount(budget.subtract(remainder), currency),
            budgetLimit = Amount(budget, currency),
            factOutcome = Amount(remainder, currency)
        )
    }

    /**
     * Children residues are summed over all non-income rows before filterIsSignificant, so rows
     * the filter drops still count toward their parent's residue.
     */
    val budgetedOutcomeRows: List<SmartBudgetItem>
        get() {
            val transfers = planService.rows(period).filterNot { row ->
                row.id.isIncome
            }
            val residuesMap = transfers.sumChildrenByParent(null) { filteredRow ->
                filteredRow.residue
            }
            return transfers.filterIsSignificant()
                .map { filteredRow -> filteredRow.toSmartBudgetRow(residuesMap) }
        }
}
