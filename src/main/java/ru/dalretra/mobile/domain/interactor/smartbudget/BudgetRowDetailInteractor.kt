/*
 * Computes spending figures for a tag-based budget row and rebuilds a row after its plan changes.
 * The two fetch methods and createBudgetRow each open a fresh ManagedObjectContext on the
 * background coroutine context and read the user's currency from it. recalculateRow instead works
 * through BudgetService and the shared managedObjectContext on the calling context, and saves
 * both. Methods that take a row expect its id type to be a tag, because the cast throws otherwise.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget

import kotlin.coroutines.CoroutineContext
import ru.dalretra.mobile.data.model.Amount
import ru.dalretra.mobile.data.model.Instrument
import ru.dalretra.mobile.data.model.ManagedObjectContext
import ru.dalretra.mobile.data.model.Range
import ru.dalretra.mobile.data.model.Repository
import ru.dalretra.mobile.data.model.Tag
import ru.dalretra.mobile.data.model.Transaction
import ru.dalretra.mobile.domain.period.Month
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.budget.BudgetService
import ru.dalretra.mobile.domain.service.smartbudget.CategoryDO
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.RoundingMode
import ru.dalretra.mobile.platform.withBackgroundContext as runInContext

class BudgetRowDetailInteractor(
    private val repository: Repository,
    private val managedObjectContext: ManagedObjectContext,
    private val budgetService: BudgetService,
    private val backgroundContext: CoroutineContext
) : SmartBudgetInteractor {
    /**
     * Number of months that fetchAverageExpense both looks back over and divides by.
     */
    private val historyMonths = 3

    override suspend fun fetchLastExpense(row: Budget.BudgetRow, currentMonth: Month): Amount<Instrument.Data> {
        val previousMonth = currentMonth.shift(-1)
        return runInContext(backgroundContext) {
            val subContext = ManagedObjectContext(repository)

            val currency = subContext.findUser().currency
            val filter = Transaction.Filter().apply {
                // The range runs from the previous month's start to the current month's start, so
                // only the previous full month is counted and the current month is left out.
                date = Range(previousMonth.start, currentMonth.start)
                user = subContext.findUser().id
                // Throws ClassCastException when the row's id type is not a tag.
                firstTag = setOf((row.id.type as BudgetRow.Type.Tag).id)
                balanceAccounts = subContext
                strictAccounts = true
            }
            val result = subContext.fetch(fetchRequest<Transaction>(filter, setOf("date", "income", "outcome", "incomeAccount", "outcomeAccount")))
            // Each transaction's outcome is subtracted from the running total, so the sum has the
            // opposite sign to outcome. The total is then rounded to whole units, half-up.
            val sum = result.fold(Decimal.ZERO) { acc, transaction ->
                acc - transaction.calculateIncomeOutcome(currency, filter).outcome
            }.round(0, RoundingMode.HALF_UP)

            return@runInContext Amount(sum, currency.toData())
        }
    }

    override suspend fun fetchAverageExpense(row: Budget.BudgetRow, currentMonth: Month) = runInContext(backgroundContext) {
        val subContext = ManagedObjectContext(repository)

        val currency = subContext.findUser().currency
        // Shifting back three months makes the window cover the three whole months before
        // currentMonth.
        val previousMonth = currentMonth.shift(-historyMonths)
        val filter = Transaction.Filter().apply {
            date = Range(previousMonth.start, currentMonth.start)
            user = subContext.findUser().id
            firstTag = setOf((row.id.type as BudgetRow.Type.Tag).id)
            balanceAccounts = subContext
            strictAccounts = true
        }
        val result = subContext.fetch(fetchRequest<Transaction>(filter, setOf("date", "income", "outcome", "incomeAccount", "outcomeAccount")))
        // Always divides by historyMonths, even if some months had no transactions. For example,
        // outcomes totalling 900 give -900 / 3 = -300.
        val sum = result.fold(Decimal.ZERO) { acc, transaction ->
            acc - transaction.calculateIncomeOutcome(currency, filter).outcome
        }.div(Decimal(historyMonths)).round(0, RoundingMode.HALF_UP)

        return@runInContext Amount(sum, currency.toData())
    }

    /**
     * Unlike the other methods, this one does not switch to backgroundContext.
     */
    override fun recalculateRow(row: Budget.BudgetRow, plannedResidue: Decimal, month: Month): Budget.BudgetRow {
        // Change to apply to the row. For example, plannedResidue 500, planned 300 and actual -100
        // give 500 - 300 + 100 = 300.
        val difference = plannedResidue - row.plannedAmount.sum - row.actualAmount.sum
        val firstDayOfTheMonth = Month(month.start)
        val rows = budgetService.getRows(month)
        val recalculatedRow = rows.find { it.id == row.id }?.let {
            BudgetRow.recalculate(it, difference)
        } ?: return row
        // The other rows are recalculated against the changed one. The month's rows are then
        // stored through the service and the context is saved, and the returned row is taken from
        // this recalculated list.
        val recalculatedRows = budgetService.recalculate(recalculatedRow, rows)
        budgetService.save(firstDayOfTheMonth, recalculatedRows)
        managedObjectContext.save()
        val rowDO = recalculatedRows.firstOrNull { it.id == row.id }!!
        val currency = managedObjectContext.findUser().currency.toData()
        val category = CategoryDO.factory.fromTag(budgetService.getTags()[(rowDO.id.type as BudgetRow.Type.Tag).id])
        // Amounts are rounded to whole units, half-up. Actual amount and actual residue are capped
        // at zero, so positive values become 0. Status is copied from the input row.
        return Budget.BudgetRow(
            id = rowDO.id,
            category = category,
            balance = Amount(
                rowDO.balance
                    .plus(rowDO.planned)
                    .plus(rowDO.average.round(0, RoundingMode.HALF_UP)),
                currency
            ),
            actualAmount = Amount(
                minOf(Decimal.ZERO, rowDO.spent.round(0, RoundingMode.HALF_UP)),
                currency
            ),
            actualResidue = Amount(
                minOf(Decimal.ZERO, rowDO.balance
                    .plus(rowDO.planned)
                    .plus(rowDO.spent.round(0, RoundingMode.HALF_UP))),
                currency
            ),
            plannedResidue = Amount(
                rowDO.planned.round(0, RoundingMode.HALF_UP),
                currency
            ),
            averageAmount = Amount(
                rowDO.average.round(0, RoundingMode.HALF_UP),
                currency
            ),
            forecastAmount = Amount(
                rowDO.forecast.round(0, RoundingMode.HALF_UP),
                currency
            ),
            status = row.status
        )
    }

    override suspend fun createBudgetRow(tagId: String) = runInContext(backgroundContext) {
        val subContext = ManagedObjectContext(repository)
        val currency = subContext.findUser().currency.toData()
        // Looks up the tag by id and throws NullPointerException if no tag matches.
        val tag = subContext.fetch(fetchRequest<Tag>(setOf<String>(), limit = 1) {
            id.add(tagId)
        }).firstOrNull()!!

        // A new row starts with every amount at zero and status 0. The icon falls back to the
        // parent tag's icon.
        return@runInContext Budget.BudgetRow(
            id = BudgetRow.Id(BudgetRow.Type.Tag(tagId), false),
            category = CategoryDO(
                type = CategoryDO.Type.TAG,
                id = tagId,
                uniqueName = tag.uniqueName,
                icon = tag.icon ?: tag.parent?.icon,
                name = tag.title,
                parentId = tag.parent?.id
            ),
            balance = Amount(Decimal.ZERO, currency),
            actualAmount = Amount(Decimal.ZERO, currency),
            actualResidue = Amount(Decimal.ZERO, currency),
            plannedResidue = Amount(Decimal.ZERO, currency),
            averageAmount = Amount(Decimal.ZERO, currency),
            forecastAmount = Amount(Decimal.ZERO, currency),
            status = 0
        )
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var displayMode: SmartBudgetRowDetailInput
}
