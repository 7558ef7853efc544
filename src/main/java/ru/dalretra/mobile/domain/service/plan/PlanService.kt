package ru.dalretra.mobile.domain.service.plan

import app.budget.Instrument2
import range.DateRange
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.toTransactionDate
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.plusDays
import ru.dalretra.mobile.platform.startOfDay

/**
 * The plan of a month: the budget rows as plan rows (what is left to spend, what is planned and
 * overdue), their totals by direction and the month's summary.
 */
class PlanService(val context: ManagedObjectContext, private val reportPreferences: ReportPreferences, private val now: PlatformDate) {
    constructor(repository: Repository, reportPreferences: ReportPreferences, now: PlatformDate) :
        this(ManagedObjectContext(repository), reportPreferences, now)

    private val budgetService = BudgetServiceWithCache(context, now)

    val user get() = context.user
    val instrument: Instrument2 get() = user.currency
    val categories get() = budgetService.tags
    val accounts: Map<String, Account> get() = budgetService.accounts

    internal fun budgetService() = budgetService
    fun preferences() = reportPreferences
    fun today() = now.startOfDay()

    /**
     * A transfer row is left out of the plan when the settings exclude transfers of its kind in its
     * direction: from an account kind for income, to it for expense.
     */
    fun isExcluded(row: Pair<BudgetRow.RowId, Decimal>): Boolean {
        val accountId = (row.first.type as? BudgetRow.Type.Transfer)?.accountId ?: return false
        val account = (accountId as? AccountId.IdAccountId)?.let { accounts[it.id] }
        val settings = reportPreferences.planSettings
        val income = row.first.isIncome
        return when {
            accountId is AccountId.PayeeId -> (if (income) PlanSetting.EXCLUDE_TRANSFER_FROM_DEBTS else PlanSetting.EXCLUDE_TRANSFER_TO_DEBTS) in settings
            account?.isSavings == true -> (if (income) PlanSetting.EXCLUDE_TRANSFER_FROM_SAVINGS else PlanSetting.EXCLUDE_TRANSFER_TO_SAVINGS) in settings
            account != null && (account.type == Account.Type.LOAN || account.creditLimit.signum() != 0) ->
                (if (income) PlanSetting.EXCLUDE_TRANSFER_FROM_LOANS else PlanSetting.EXCLUDE_TRANSFER_TO_LOANS) in settings
            else -> (if (income) PlanSetting.EXCLUDE_TRANSFER_FROM_OTHER_ACCOUNTS else PlanSetting.EXCLUDE_TRANSFER_TO_OTHER_ACCOUNTS) in settings
        }
    }

    /**
     * The month's plan rows with their parents; markers still planned before today count as
     * expired, and each planned marker counts for its row and every parent.
     */
    fun rows(month: MonthPeriod, completePlan: Boolean = true): List<PlanRow> {
        val expired = HashMap<BudgetRow.RowId, Decimal>()
        val plannedCount = HashMap<BudgetRow.RowId, Int>()
        val calculator = budgetService.createCalculator(completePlan)
        planOperations(month).forEach { marker ->
            val pair = calculator.buildRow(marker) ?: return@forEach
            generateSequence(pair.first) { budgetService.parentOf(it) }.forEach { id ->
                plannedCount[id] = (plannedCount[id] ?: 0) + 1
                if (marker.date < today()) expired[id] = (expired[id] ?: Decimal.ZERO) + pair.second
            }
        }
        return budgetService.getRows(month, completePlan).filter { !isExcluded(it.id to it.fact) }.mapNotNull { row ->
            val planId = PlanRow.Id.fromBudgetId(row.id) ?: return@mapNotNull null
            val residue = if (row.budget.signum() != 0) maxOf(Decimal.ZERO, row.planned, row.budget - row.fact) else Decimal.ZERO
            PlanRow(
                planId, budgetService.parentOf(row.id)?.let { PlanRow.Id.fromBudgetId(it) },
                row.fact, row.budget, residue, expired[row.id] ?: Decimal.ZERO, row.planned, plannedCount[row.id] ?: 0,
                row.processed, row.delta, row.isLocked, row.isHidden, row.isForecast
            )
        }
    }

    /**
     * The totals of the rows of one direction that no other row of it sums: those at the top and
     * those right under the total.
     */
    fun totals(rows: List<PlanRow>, isIncome: Boolean) = PlanTotals(
        fact = rows.sumBudgetRows(isIncome, PlanServiceCalculateTotalsFactClosure),
        factExtra = Decimal.ZERO,
        budget = rows.sumBudgetRows(isIncome, PlanServiceCalculateTotalsBudgetClosure),
        residue = rows.sumBudgetRows(isIncome, PlanServiceCalculateTotalsResidueClosure),
        planned = rows.sumBudgetRows(isIncome, PlanServiceCalculateTotalsPlannedClosure),
        expired = rows.sumBudgetRows(isIncome, PlanServiceCalculateTotalsExpiredClosure),
        processed = rows.sumBudgetRows(isIncome, PlanServiceCalculateTotalsClosure)
    )

    fun factOperations(period: Period): List<Transaction> =
        context.fetch(FetchRequest(Transaction::class, TransactionFilter2(date = DateRange(period.startDate, period.shift(1).startDate))))
            .filter(PlanServiceGetFactOperationsClosure(user.id))

    fun planOperations(period: Period): List<ReminderMarker> =
        context.fetch(FetchRequest(ReminderMarker::class, TransactionPredicate2(date = DateRange(period.startDate, period.shift(1).startDate), states = listOf(MoneyOperation.State.PLANNED))))
            .filter(PlanServiceGetPlanOperationsClosure(user.id))

    /**
     * The balance of the budget's accounts when the month starts, if the settings count it.
     */
    private fun startBalance(month: MonthPeriod): Decimal =
        if (PlanSetting.INCLUDE_OPENING_BALANCE !in reportPreferences.planSettings) Decimal.ZERO
        else PlanServiceBalanceServiceClosure2(null, this)().calculateTotals(month.startDate.toTransactionDate()).first.sum

    /**
     * The month in sums: facts, plans and what is left of them by direction, and the balance
     * expected when the month ends.
     */
    fun summaryTable(month: MonthPeriod): PlanSummaryTable {
        val rows = rows(month)
        val income = totals(rows, true)
        val expense = totals(rows, false)
        val startBalance = startBalance(month)
        val budgetRows = rows.toPlanBudgetRows(categories, accounts) + rows.toTransfers(accounts)
        return PlanSummaryTable(
            totalExpensesFact = expense.fact,
            totalExpensesPlan = expense.budget,
            totalIncomesFact = income.fact,
            totalIncomesPlan = income.budget,
            expensesPlanResidue = expense.residue,
            incomesPlanResidue = income.residue,
            balanceLeftover = startBalance + income.fact + income.residue - expense.fact - expense.residue,
            expensesBudget = budgetRows.filter { !isIncome(it) },
            incomesBudget = budgetRows.filter { isIncome(it) },
            startBalance = startBalance
        )
    }

    private fun isIncome(row: PlanBudgetRow) = (row as? PlanBudgetRow.Planned)?.budgetId?.isIncome ?: (row as PlanBudgetRow.Transfer).isIncome

    /**
     * The facts of the month up to the end of the given day, and the balance they leave.
     */
    fun summaryTillDay(midnight: PlatformDate): PlanSummaryTillDayTable {
        val month = MonthPeriod(midnight, reportPreferences.monthStartDay, 1)
        val calculator = budgetService.createCalculator()
        budgetService.fetchTransactions(listOf(DateRange(month.startDate, midnight.startOfDay().plusDays(1)))).forEach {
            calculator.splitOperation(it, it.state)
        }
        val rows = calculator.getBudgetItems().filter { !isExcluded(it.id to it.fact) }
        val incomes = rows.filter { it.id.isIncome && budgetService.parentOf(it.id) == null }.fold(Decimal.ZERO) { sum, it -> sum + it.fact }
        val expenses = rows.filter { !it.id.isIncome && budgetService.parentOf(it.id) == null }.fold(Decimal.ZERO) { sum, it -> sum + it.fact }
        return PlanSummaryTillDayTable(expenses, incomes, startBalance(month) + incomes - expenses)
    }
}
