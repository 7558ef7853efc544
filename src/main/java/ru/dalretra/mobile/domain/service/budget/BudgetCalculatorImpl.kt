/*
 * Sums a month's stored budgets and money operations into budget rows, kept apart for the income
 * and the expense side. configure puts stored budgets into the row maps, and splitOperation turns
 * one operation into a row id and amount and adds that amount to the row's fact, planned or
 * processed sum. getBudgetItems reads whatever both have added so far. It builds each side from
 * copies of the stored rows, rolls each category into its parent and all of them into one total
 * row, and returns both sides sorted.
 */
package ru.dalretra.mobile.domain.service.budget

import app.budget.Budget2 as Budget
import app.budget.Instrument2
import kotlin.jvm.internal.Ref
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.model.entity.Tag
import ru.dalretra.mobile.domain.service.report.CalculationContext
import ru.dalretra.mobile.domain.service.report.TransferTarget
import ru.dalretra.mobile.domain.service.report.getTransferTarget
import ru.dalretra.mobile.domain.service.report.splitAmounts
import ru.dalretra.mobile.platform.Decimal

class BudgetCalculatorImpl(
    private val currency: Instrument2,
    private val tags: Map<String, Tag>,
    private val calculationContext: CalculationContext,
    private val skipFuture: Boolean,
) : BudgetCalculator {
    /**
     * Each id here has isIncome true, and each id in expenseRows has it false, since addBudgetRows
     * and applyOperation choose the map by that flag.
     */
    private val incomeRows = HashMap<BudgetRow.RowId, BudgetRowImpl>()
    private val expenseRows = HashMap<BudgetRow.RowId, BudgetRowImpl>()

    override fun configure(budget: Budget) {
        addBudgetRows(budget, updateExisting = false)
    }

    override fun splitOperation(
        transaction: MoneyOperation,
        state: MoneyOperation.State,
    ): Pair<BudgetRow.RowId, Decimal>? {
        val data = buildRow(transaction)
        if (data != null) {
            applyOperation(data, state)
        }

        return data
    }

    /**
     * Rows are copied again, so callers get objects apart from those calculateRows built; the
     * comparator puts expense rows before income rows.
     */
    override fun getBudgetItems(): List<BudgetRow> {
        val incomeRows = calculateRows(tags, true)
        val expenseRows = calculateRows(tags, false)

        return (incomeRows.values + expenseRows.values)
            .map { it.copy() }
            .sortedWith(getRowsComparator(tags))
    }

    /**
     * A forecast budget counts as zero unless skipFuture is set; expenseAmount does the same for
     * the outcome side.
     */
    private fun incomeAmount(budget: Budget): Decimal {
        return if (skipFuture || !budget.isIncomeForecast) budget.income else Decimal.ZERO
    }

    private fun expenseAmount(budget: Budget): Decimal {
        return if (skipFuture || !budget.isOutcomeForecast) budget.outcome else Decimal.ZERO
    }

    /**
     * Builds one row into result, filling its parent chain first by recursion, and adds its sums
     * to the parent and the running total; returns null when no row is to be shown. Because result
     * is checked first, a row reached both from a loop and as a parent is built once.
     */
    private fun fillRow(
        result: HashMap<BudgetRow.RowId, BudgetRowImpl>,
        remainingTags: Map<String, Tag>,
        rows: HashMap<BudgetRow.RowId, BudgetRowImpl>,
        isIncome: Boolean,
        totalRef: Ref.ObjectRef<BudgetRowImpl>,
        row: BudgetRow.RowId,
        force: Boolean = false,
    ): BudgetRowImpl? {
        result[row]?.let {
            return it
        }
        val tagId = when (row.type) {
            is BudgetRow.Type.Tag -> row.type.tagId
            else -> null
        }
        // Each built tag is removed from remainingTags, so this lookup succeeds only on a row's
        // first visit; transfers, the total and Tag(null) get null.
        var tag = tagId?.let { remainingTags[it] }

        val rowImpl: BudgetRowImpl
        val existing = rows[row]
        if (existing != null) {
            rowImpl = existing.copy()
            if (!rowImpl.isLocked) {
                // An unlocked row's budget is raised by its planned and processed amounts.
                rowImpl.budget = rowImpl.budget.add(rowImpl.planned.add(rowImpl.processed))
            }
        } else if (tag != null && (force || (isIncome && (tag.isIncome == true)) || (!isIncome && (tag.isOutcome == true)))) {
            // Without a stored row, a tag gets one only if it is marked for this side or is a
            // parent reached with force; otherwise null is returned below, as for unknown tags and
            // for transfers or totals with no stored row.
            rowImpl = BudgetRowImpl(
                id = row,
                isHidden = (isIncome && tag.isVisibleInIncomeBudget != true) || (!isIncome && tag.isVisibleInOutcomeBudget != true),
            )
        } else {
            return null
        }
        result[row] = rowImpl
        if (tagId != null) {
            // The cast holds because calculateRows passes a map made by toMutableMap.
            tag = (remainingTags as MutableMap).remove(tagId)
        }

        // addToUpper stays true only when the parent row exists and is locked; then this row's
        // budget goes neither into the parent nor into the total. Example: a child of 100 under a
        // locked parent of 500 leaves the parent at 500, and this pair adds only 500 to the
        // total's budget.
        var addToUpper = true
        val parent = tag?.parent

        if (parent != null) {
            fillRow(
                result,
                remainingTags,
                rows,
                isIncome,
                totalRef,
                BudgetRow.RowId(
                    BudgetRow.Type.Tag(parent.id),
                    isIncome,
                ),
                true,
            )?.let {
                // The parent passed its own sums to the total when it was built, before any child
                // adds here, so the total counts each row's own fact, planned and processed once.
                it.processed = it.processed.add(rowImpl.processed)
                it.planned = it.planned.add(rowImpl.planned)
                it.fact = it.fact.add(rowImpl.fact)
                if (!it.isLocked) {
                    it.budget = it.budget.add(rowImpl.budget)
                    addToUpper = false
                }
                Unit
            } ?: run {
                addToUpper = false
            }
        } else {
            addToUpper = false
        }

        // A stored total row takes over the sums gathered so far and becomes totalRef.element, so
        // later tag rows add into it. For example, a gathered fact of 300 becomes its fact, and
        // its budget grows by the gathered budget unless it is locked.
        when (rowImpl.id.type) {
            is BudgetRow.Type.TagTotal -> {
                val total = totalRef.element

                rowImpl.processed = total.processed
                rowImpl.planned = total.planned
                rowImpl.fact = total.fact
                if (!rowImpl.isLocked) {
                    rowImpl.budget = rowImpl.budget.add(total.budget)
                }
                totalRef.element = rowImpl
            }

            is BudgetRow.Type.Tag -> {
                // Tag rows add their sums into the total; transfer rows, in the else branch,
                // change neither the total nor a parent.
                val total = totalRef.element

                total.processed = total.processed.add(rowImpl.processed)
                total.planned = total.planned.add(rowImpl.planned)
                total.fact = total.fact.add(rowImpl.fact)
                if (!total.isLocked && !addToUpper) {
                    total.budget = total.budget.add(rowImpl.budget)
                }
            }

            else -> {}
        }

        return rowImpl
    }

    /**
     * Stored rows go first, then each tag not yet reached, then the total is put last. Only copies
     * and new rows change, so repeated calls on the same stored rows give the same result.
     */
    fun calculateRows(_tags: Map<String, Tag>, isIncome: Boolean): Map<BudgetRow.RowId, BudgetRowImpl> {
        val rows = if (isIncome) incomeRows else expenseRows
        val result: HashMap<BudgetRow.RowId, BudgetRowImpl> = HashMap()

        val remainingTags: Map<String, Tag> = _tags.toMutableMap()
        val totalRef = Ref.ObjectRef<BudgetRowImpl>()
        totalRef.element = BudgetRowImpl(
            id = BudgetRow.RowId(
                type = BudgetRow.Type.TagTotal,
                isIncome = isIncome,
            ),
        )

        rows.keys.forEach { rowSpec ->
            fillRow(
                result = result,
                remainingTags = remainingTags,
                rows = rows,
                isIncome = isIncome,
                totalRef = totalRef,
                row = rowSpec,
            )
        }

        // The keys are copied to a list because fillRow removes entries from remainingTags during
        // the loop.
        remainingTags.keys.toList().forEach { tagId ->
            fillRow(
                result = result,
                remainingTags = remainingTags,
                rows = rows,
                isIncome = isIncome,
                totalRef = totalRef,
                row = BudgetRow.RowId(
                    type = BudgetRow.Type.Tag(tagId),
                    isIncome = isIncome,
                ),
            )
        }

        result.put(totalRef.element.id, totalRef.element)

        return result
    }

    fun buildRow(transaction: MoneyOperation): Pair<BudgetRow.RowId, Decimal>? {
        if (!skipFuture && transaction is ReminderMarker && transaction.isForecast) {
            return null
        }
        if (transaction is ReminderMarker && calculationContext.balanceAccounts.contains(transaction.incomeAccount.id) && calculationContext.balanceAccounts.contains(
                transaction.outcomeAccount.id,
            )
        ) {
            val amounts = transaction.toInstrumentAmounts()
            if (amounts.incomeInstrument != amounts.outcomeInstrument) {
                return null
            }
        }
        val splitAmounts = transaction.splitAmounts(this.currency, this.calculationContext)
        val income = splitAmounts.first
        val outcome = splitAmounts.second
        if (income.signum() == 0 && outcome.signum() == 0) {
            return null
        }

        // Any positive income makes an income row, even if outcome is non-zero. For example, a
        // split of (1200, 0) gives an income row with 1200, and a split of (0, 500) gives an
        // expense row with 500.
        val isIncome = income.signum() > 0
        val transferTarget = transaction.getTransferTarget(currency, calculationContext)

        // Non-transfers go to their first tag's row, or to Tag(null) when they have no tag;
        // transfers get a row per target account.
        val type = when (transferTarget) {
            is TransferTarget.NoTransfer -> {
                val tag = transaction.tag?.firstOrNull()
                BudgetRow.Type.Tag(tag?.id)
            }

            is TransferTarget.Transfer -> {
                BudgetRow.Type.Transfer(transferTarget.accountId)
            }
        }
        val budgetRows = BudgetRow.RowId(
            type,
            isIncome = isIncome,
        )

        return Pair(budgetRows, if (isIncome) income else outcome)
    }

    /**
     * With updateExisting false, as configure passes, an unlocked budget with a zero amount makes
     * no row; with true, an existing row is still overwritten with zero.
     */
    fun addBudgetRows(budget: Budget, updateExisting: Boolean) {
        val type = when (val type = budget.type) {
            is Budget.BudgetType.MonthTag -> BudgetRow.Type.Tag(type.tagId)
            is Budget.BudgetType.MonthTagTotal -> BudgetRow.Type.TagTotal
        }
        val budgetRows = BudgetRow.RowId(
            type,
            isIncome = true,
        )
        val income = incomeAmount(budget)
        if (budget.incomeLock || income.signum() != 0 || (updateExisting && incomeRows[budgetRows] != null)) {
            val row = incomeRows.getOrPut(budgetRows) {
                BudgetRowImpl(budgetRows)
            }
            row.delta = income
            row.budget = income
            row.isLocked = budget.incomeLock
            row.isHidden = budget.tag?.isVisibleInIncomeBudget?.not() == true
            row.isForecast = budget.isIncomeForecast
        }

        val budgetRows2 = BudgetRow.RowId(
            type,
            isIncome = false,
        )
        val outcome = expenseAmount(budget)
        if (budget.outcomeLock || outcome.signum() != 0 || (updateExisting && expenseRows[budgetRows2] != null)) {
            val row = expenseRows.getOrPut(budgetRows2) {
                BudgetRowImpl(budgetRows2)
            }
            row.delta = outcome
            row.budget = outcome
            row.isLocked = budget.outcomeLock
            row.isHidden = budget.tag?.isVisibleInOutcomeBudget?.not() == true
            row.isForecast = budget.isOutcomeForecast
        }
    }

    fun applyOperation(data: Pair<BudgetRow.RowId, Decimal>, state: MoneyOperation.State) {
        val rowId = data.first
        var income = data.second
        var outcome: Decimal
        if (rowId.isIncome) {
            outcome = income
            income = Decimal.ZERO
        } else {
            outcome = Decimal.ZERO
        }
        val row = if (rowId.isIncome && incomeRows[rowId] == null || !rowId.isIncome && expenseRows[rowId] == null) {
            val tagId = (rowId.type as? BudgetRow.Type.Tag)?.tagId
            val tag = tagId?.let { tags[it] }
            val hidden = tag != null && (rowId.isIncome && tag.isVisibleInIncomeBudget != true || !rowId.isIncome && tag.isVisibleInOutcomeBudget != true)
            val row = BudgetRowImpl(rowId, isHidden = hidden)
            if (rowId.isIncome) {
                incomeRows[rowId] = row
            } else {
                expenseRows[rowId] = row
            }

            row
        } else {
            if (rowId.isIncome) incomeRows[rowId]!! else expenseRows[rowId]!!
        }
        // In both branches amount equals data.second: an income row's amount passes through
        // outcome, and an expense row's passes through income.
        val amount = if (rowId.isIncome) outcome else income

        when (state) {
            MoneyOperation.State.INSERTED -> row.fact = row.fact.add(amount)
            MoneyOperation.State.PLANNED -> row.planned = row.planned.add(amount)
            else -> row.processed = row.processed.add(amount)
        }
    }

    /**
     * For a state other than the three, the return ends the call at the first row, before anything
     * changes.
     */
    fun resetRows(state: MoneyOperation.State) {
        for (rows in listOf(incomeRows, expenseRows)) {
            for (row in rows) {
                when (state) {
                    MoneyOperation.State.INSERTED -> row.value.fact = Decimal.ZERO
                    MoneyOperation.State.PLANNED -> row.value.planned = Decimal.ZERO
                    MoneyOperation.State.PROCESSED -> row.value.processed = Decimal.ZERO
                    else -> return
                }
            }
        }
    }
}
