/*
 * Reads a month's stored budgets, transactions and reminder markers, runs them through a
 * BudgetCalculatorImpl and returns its rows, and writes edited rows back as Budget2 objects. The
 * user, tags and accounts are fetched on first use and kept for the life of the service. getRows
 * feeds the calculator in the order it needs: every stored budget through configure, then each
 * operation that is not deleted, then getBudgetItems. updateRows changes rows in memory only.
 * saveRows compares them with freshly calculated rows and stores the changed ones through
 * updateBudgets.
 */
package ru.dalretra.mobile.domain.service.budget

import app.budget.Budget2
import range.DateRange
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.model.entity.Tag
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.report.CalculationContext
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.normalizeTitle

/**
 * The budget of a month: the stored budgets of its categories with the month's operations and
 * reminder markers summed into rows by the calculator, and the edits of those rows stored back.
 */
open class BudgetService(val managedObjectContext: ManagedObjectContext, val now: PlatformDate = PlatformDate()) {
    val context: ManagedObjectContext
        get() = managedObjectContext
    val today: PlatformDate
        get() = now
    val user by lazy { context.user }
    val tags: Map<String, Tag> by lazy { context.fetch(FetchRequest(Tag::class)).associateBy { it.id } }
    val accounts: Map<String, Account> by lazy { context.fetch(FetchRequest(Account::class)).associateBy { it.id } }

    /**
     * The user's own accounts in the balance are the budget's accounts; operations between them
     * are transfers.
     */
    private val calculationContext by lazy {
        CalculationContext(accounts.values.filter { it.isInBalance && it.matchesUserId(user.id) }.map { it.id }.toSet())
    }

    /**
     * With skipFuture the forecast budgets and reminders count too.
     */
    fun createCalculator(skipFuture: Boolean = false) = BudgetCalculatorImpl(user.currency, tags, calculationContext, skipFuture)

    open fun budgetForMonths(months: List<Period>): List<Budget2> = months.flatMap {
        context.fetch(FetchRequest(Budget2::class, TransactionPredicate(dateFilter = DateRange(it.startDate, it.shift(1).startDate))))
    }

    /**
     * The operations of each date's month up to that date.
     */
    open fun budgetForDates(dates: List<PlatformDate>): List<MoneyOperation> {
        // Each range runs from the start of the date's month to the date itself; all transactions
        // come before all reminder markers in the result.
        val ranges = dates.map { DateRange(MonthPeriod(it, 1, 1).startDate, it) }
        return fetchTransactions(ranges) + fetchReminderMarkers(ranges)
    }

    /**
     * Empty ranges are skipped without a fetch.
     */
    open fun fetchTransactions(dates: List<DateRange<PlatformDate>>): List<MoneyOperation> =
        dates.filter { !it.isEmpty }.flatMap { context.fetch(FetchRequest(Transaction::class, TransactionFilter2(date = it))) }

    open fun fetchReminderMarkers(dates: List<DateRange<PlatformDate>>): List<MoneyOperation> =
        dates.filter { !it.isEmpty }.flatMap { context.fetch(FetchRequest(ReminderMarker::class, TransactionPredicate2(date = it))) }

    /**
     * The rows of each month, its forecasts included.
     */
    open fun fetchBudgets(months: List<MonthPeriod>): List<BudgetRow> = months.flatMap { getRows(it) }

    /**
     * completePlan is passed as skipFuture, so by default forecast budgets and reminders count;
     * the pairs that splitOperation returns are not used here.
     */
    fun getRows(month: MonthPeriod, completePlan: Boolean = true): List<BudgetRow> {
        val calculator = createCalculator(completePlan)
        budgetForMonths(listOf(month)).forEach { calculator.configure(it) }
        val range = listOf(DateRange(month.startDate, month.shift(1).startDate))
        (fetchTransactions(range) + fetchReminderMarkers(range)).forEach {
            if (it.state != MoneyOperation.State.DELETED) calculator.splitOperation(it, it.state)
        }
        return calculator.getBudgetItems()
    }

    fun parentOf(id: BudgetRow.RowId): BudgetRow.RowId? = findParentRow(id, tags)

    /**
     * Gives the row the budget and flags of info; an unlocked row of a category then counts in
     * its parent's budget again.
     */
    fun updateRows(info: BudgetRowInfo, rows: List<BudgetRow>): List<BudgetRow> {
        val old = rows.firstOrNull { it.id == info.id }
        // A new row has a change equal to its whole budget; for example, a child raised from 100
        // to 150 gives a change of 50.
        val change = info.budget - (old?.budget ?: Decimal.ZERO)
        return rows.map { row ->
            when {
                row.id == info.id -> row.edit(info.budget, info.isLocked, info.isHidden, info.isForecast)
                // Ancestors come from parentOf, and the chain ends after the total, whose parent
                // is null. A locked ancestor takes no change but does not stop the chain, and a
                // locked edited row changes no ancestor. Example: the child above, under an
                // unlocked parent at 300 and an unlocked total at 1000, makes them 350 and 1050.
                !row.isLocked && !info.isLocked && generateSequence(parentOf(info.id)) { parentOf(it) }.contains(row.id) ->
                    row.edit(row.budget + change)
                else -> row
            }
        } + (if (old == null) listOf(BudgetRowImpl(info.id, budget = info.budget, isLocked = info.isLocked, isHidden = info.isHidden, isForecast = info.isForecast)) else emptyList())
    }

    /**
     * The comparison base is getRows with completePlan true, the same setting that fetchBudgets
     * uses.
     */
    fun saveRows(month: MonthPeriod, rows: List<BudgetRow>) {
        updateBudgets(month, rows.toMutableList(), getRows(month).associateBy { it.id })
    }

    /**
     * Stores each changed row of a category or of the total: a locked row keeps its budget, an
     * unlocked one the part of it that its reminder markers and its categories' budgets do not
     * already make (the calculator adds those back).
     */
    open fun updateBudgets(month: MonthPeriod, rows: MutableList<BudgetRow>, previousBudgetsById: Map<BudgetRow.RowId, BudgetRow>) {
        rows.forEach { row ->
            val previous = previousBudgetsById[row.id]
            // isHidden is not compared, so a change to it alone stores nothing; transfer rows have
            // no stored budget and are skipped.
            if (previous != null && previous.budget == row.budget && previous.isLocked == row.isLocked && previous.isForecast == row.isForecast) return@forEach
            val type = when (val type = row.id.type) {
                is BudgetRow.Type.Tag -> Budget2.BudgetType.MonthTag(month, type.tagId)
                is BudgetRow.Type.TagTotal -> Budget2.BudgetType.MonthTagTotal(month)
                is BudgetRow.Type.Transfer -> return@forEach
            }
            // Income and expense rows of one category share this object, and each writes only its
            // own fields.
            val id = ManagedObjectId(Model.BUDGET, type.toKey())
            val budget = (context.findObject(id) ?: context.insert(id)) as Budget2
            // Children are the rows of the list whose parentOf is this row, locked ones included;
            // for the total these are the tags with no parent. Example: a budget of 500 with
            // planned 50 and processed 30, and one child at 200, 20 and 0, stores 420 - 180 = 240.
            val value = if (row.isLocked) row.budget else rows.filter { parentOf(it.id) == row.id }
                .fold(row.budget - row.planned - row.processed) { own, child -> own - (child.budget - child.planned - child.processed) }
            if (row.id.isIncome) {
                budget.income = value
                budget.incomeLock = row.isLocked
                budget.isIncomeForecast = row.isForecast
            } else {
                budget.outcome = value
                budget.outcomeLock = row.isLocked
                budget.isOutcomeForecast = row.isForecast
            }
        }
    }
}

/**
 * A tag's parent row is its parent tag's row, or the total when the tag has no parent, has a null
 * id or has no entry in tags; totals and transfers have none. The side is kept.
 */
private fun findParentRow(row: BudgetRow.RowId, tags: Map<String, Tag>): BudgetRow.RowId? {
    val type = when (row.type) {
        is BudgetRow.Type.Tag -> {
            val tagId = row.type.tagId
            val tag = tagId?.let { tags[it] }
            when (val parent = tag?.parent) {
                null -> BudgetRow.Type.TagTotal
                else -> BudgetRow.Type.Tag(parent.id)
            }
        }

        else -> null
    }
    if (type == null) {
        return null
    }

    return BudgetRow.RowId(type, row.isIncome)
}

/**
 * Sorts expense rows before income rows, as false orders first, then the total, tags and
 * transfers, then by a string key.
 */
internal fun getRowsComparator(tags: Map<String, Tag>): Comparator<BudgetRowInfo> {
    return compareBy<BudgetRowInfo>(
        { it.id.isIncome },
        {
            when (it.id.type) {
                is BudgetRow.Type.TagTotal -> 0
                is BudgetRow.Type.Tag -> 1
                is BudgetRow.Type.Transfer -> 2
            }
        },
        {
            // The key is empty for the total. A child tag's key is its parent's id followed by its
            // own, so parent "p" and child "c" give "pc", which sorts after the parent's "p".
            // Transfers use the account id, or for a payee the debt account id plus the normalized
            // title, and other ids share the empty key.
            when (val type = it.id.type) {
                is BudgetRow.Type.TagTotal -> ""
                is BudgetRow.Type.Tag -> {
                    val row = findParentRow(it.id, tags)
                    if (row != null && (row.type is BudgetRow.Type.Tag)) {
                        row.type.tagId + type.tagId
                    } else {
                        type.tagId
                    }
                }

                is BudgetRow.Type.Transfer -> when (val accountId = type.accountId) {
                    is AccountId.IdAccountId -> accountId.id
                    is AccountId.PayeeId -> "${accountId.debtAccountId}${accountId.payee.title.normalizeTitle()}"
                    else -> ""
                }
            }
        },
    )
}
