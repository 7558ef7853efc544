/*
 * Sits between the budget screen and BudgetService: loading and saving run on the worker scheduler
 * and deliver on the UI scheduler. Copying between two month lists and building a transaction
 * filter for one row run inline when the returned Single is subscribed. reset registers with the
 * EventBus so onEvent can forward table saves to the listener, and cancel unregisters and reloads.
 * The saving flag set by fetchItems mutes those events during the interactor's own save, and a
 * preference-backed flag decides whether the warning is shown.
 */
package ru.dalretra.android.viper.modules.budget

import de.greenrobot.event.EventBus
import model.InstrumentModel
import java.math.BigDecimal
import predicate.Predicate
import ru.dalretra.android.support.roundUp
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.viper.domain.budget.BudgetService
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.interactor.budget.BudgetRow
import ru.dalretra.mobile.domain.interactor.budget.BudgetRow.Type
import ru.dalretra.mobile.domain.service.transactions.predicatefactory.BudgetRowOperationsPredicateFactory
import ru.dalretra.mobile.platform.Decimal
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleEmitter
import ru.dalretra.mobile.domain.period.MonthPeriod

private const val CLOSED_KEY = "budget_warning_closed"

class BudgetInteractor2(
        private val output: BudgetChangeListener,
        private val budgetService: BudgetService,
        private val eventBus: EventBus,
        private val budgetFilterFactory: BudgetRowOperationsPredicateFactory,
        private val uiScheduler: Scheduler,
        private val workerScheduler: Scheduler,
        private val preferences: Preferences
) : BudgetInteractor3 {

    companion object

    /**
     * Set only by fetchItems and cleared in doFinally, so it stays true until the save completes,
     * fails or is disposed.
     */
    private var saving = false //флаг, что идет сохранение - чтобы не вызвать reload на сохраняемом объекте

    /**
     * Visible until the preference holds true; an absent key reads as false, so a first launch
     * shows the warning.
     */
    private var warningVisible = !(preferences[CLOSED_KEY] as Boolean? ?: false)

    override fun reset() {
        try {
            // EventBus throws on a repeat registration; swallowing it lets reset be called more
            // than once.
            eventBus.register(this)
        } catch (_: Exception) {
        }
    }

    override fun prepareItems(months: List<MonthPeriod>): Observable<List<BudgetService.BudgetVO>> {
        return budgetService.fetchBudget(months)
                .subscribeOn(workerScheduler)
                .observeOn(uiScheduler)
    }

    override fun copyBudgets(budgets: List<BudgetService.BudgetVO>, to: List<BudgetService.BudgetVO>, action: BudgetCopyAction): Single<List<BudgetService.BudgetVO>> = Single.create { emitter ->
        applyCopy(budgets, to, action, emitter)
    }

    override fun fetchItems(budgets: List<List<BudgetService.BudgetVO>>): Completable {
        // Raised when the Completable is built, before the save starts, so onEvent ignores table
        // saves that this save causes.
        saving = true
        return budgetService.saveBudget(budgets)
                .subscribeOn(workerScheduler)
                .observeOn(uiScheduler)
                .doFinally { clearSaving() }
    }

    override fun refresh() {
        // Persists the closed state so later instances start with the warning hidden; apply queues
        // the write.
        preferences[CLOSED_KEY] = true
        preferences.apply()
        warningVisible = false
    }

    override fun copyBudget(budget: BudgetService.BudgetVO, budgets: List<BudgetService.BudgetVO>, sum: Int) = budgetService.applyChangeInBudget(budget, budgets, sum)

    override fun hasChanges() = warningVisible

    private fun clearSaving() {
        saving = false
    }

    override fun saveBudget(budget: BudgetService.BudgetVO): Single<Predicate> = Single.create { emitter ->
        emitBudgetRow(budget, emitter)
    }

    override fun cancel() {
        eventBus.unregister(this)
        budgetService.reload()
    }

    /**
     * The mapping runs inside Single.create, so an unsupported type thrown by toBudgetRow reaches
     * the subscriber as an error instead of escaping to the caller.
     */
    private fun emitBudgetRow(budget: BudgetService.BudgetVO, emitter: SingleEmitter<Predicate>) = toBudgetRow(budget).let { row ->
        emitter.onSuccess(budgetFilterFactory.createPredicateForBudgetRow(row))
    }

    /**
     * Copies the view object into the domain row: note becomes parent, sum becomes fact,
     * visibility is inverted into isHidden, and amounts are wrapped in Decimal.
     */
    private fun toBudgetRow(vo: BudgetService.BudgetVO) = BudgetRow(
            rowId = vo.id,
            type = when (vo.type) {
                BudgetService.BudgetVO.BudgetType.totalOutcome -> Type.TOTAL_OUTCOME
                BudgetService.BudgetVO.BudgetType.outcome -> Type.OUTCOME
                BudgetService.BudgetVO.BudgetType.outcomeTransfer -> Type.OUTCOME_TRANSFER
                BudgetService.BudgetVO.BudgetType.outcomeDebt -> Type.OUTCOME_DEBT
                BudgetService.BudgetVO.BudgetType.outcomeFee -> Type.OUTCOME_FEE
                BudgetService.BudgetVO.BudgetType.totalOutcomeAndTransfers -> Type.TOTAL_OUTCOME_AND_TRANSFERS
                BudgetService.BudgetVO.BudgetType.totalIncome -> Type.TOTAL_INCOME
                BudgetService.BudgetVO.BudgetType.income -> Type.INCOME
                BudgetService.BudgetVO.BudgetType.incomeTransfer -> Type.INCOME_TRANSFER
                BudgetService.BudgetVO.BudgetType.incomeDebt -> Type.INCOME_DEBT
                BudgetService.BudgetVO.BudgetType.incomeFee -> Type.INCOME_FEE
                BudgetService.BudgetVO.BudgetType.totalIncomeAndTransfers -> Type.TOTAL_INCOME_AND_TRANSFERS
                BudgetService.BudgetVO.BudgetType.netIncome -> Type.NET_INCOME
                BudgetService.BudgetVO.BudgetType.balance -> Type.BALANCE
                else -> error("unsupported BudgetVO $vo")
            },
            instrument = InstrumentModel.Currency(vo.instrument.lid.toString(), vo.instrument.shortTitle, vo.instrument.symbol),
            month = vo.month,
            title = vo.title,
            parent = vo.note,
            planned = Decimal(vo.planned),
            budget = Decimal(vo.budget),
            rest = Decimal(vo.rest),
            fact = Decimal(vo.sum),
            isLocked = vo.isFixed,
            isHidden = !vo.isVisible,
            progress = vo.percent
    )

    /**
     * Matches rows of the two lists by id, walking both from the end as a merge join that relies
     * on both being ordered by getSortComparator; unmatched rows are skipped and their targets
     * left untouched. Within each income or outcome section it tracks the open group (prefix), the
     * running child total (parentSum) and the total of finished top-level rows (parentBudget).
     * This raises a parent to at least the sum of its children and a total row to at least the sum
     * of its section. The target list is changed in place and emitted.
     */
    private fun applyCopy(budgets: List<BudgetService.BudgetVO>, to: List<BudgetService.BudgetVO>, action: BudgetCopyAction, emitter: SingleEmitter<List<BudgetService.BudgetVO>>) {
        var incomeMode = true
        var prefix: String? = null
        var parentBudget = BigDecimal.ZERO
        var parentSum = BigDecimal.ZERO
        var b = budgets.size - 1
        var t = to.size - 1
        while (b >= 0 && t >= 0) {
            val budget = budgets[b]
            val toBudget = to[t]
            if (toBudget.id != budget.id) {
                // Since both lists are walked backwards, the row that sorts later has no partner
                // left in the other list, so only its index moves.
                if (budgetService.getSortComparator().compare(budget, toBudget) > 0) {
                    b--
                } else {
                    t--
                }
            } else {
                b--
                t--
                if (incomeMode != toBudget.type.isIncome) {
                    incomeMode = toBudget.type.isIncome
                    prefix = null
                    parentBudget = BigDecimal.ZERO
                    parentSum = BigDecimal.ZERO
                }
                var sum = when (action) {
                    // FACT keeps the target's budget when the source's actual sum is below the
                    // target's planned value: source sum 500 against planned 800 keeps the target
                    // budget, while 900 copies 900. PLAN applies the same test to the source
                    // budget.
                    BudgetCopyAction.FACT -> if (budget.sum < toBudget.planned) toBudget.budget else budget.sum
                    BudgetCopyAction.PLAN -> if (budget.budget < toBudget.planned) toBudget.budget else budget.budget
                }
                // A row that is neither the open parent nor one of its children closes the pending
                // group, moving its total into parentBudget.
                if (toBudget.id != prefix && (toBudget.note == null || toBudget.note != prefix)) {
                    parentBudget = parentBudget.add(parentSum)
                    parentSum = BigDecimal.ZERO
                }
                // Total rows take the section's accumulated top-level sum as their floor, applied
                // by the next check.
                if (toBudget.type == BudgetService.BudgetVO.BudgetType.totalIncome || toBudget.type == BudgetService.BudgetVO.BudgetType.totalOutcome) {
                    prefix = toBudget.id
                    parentSum = parentBudget
                }
                if (toBudget.note == null && toBudget.id == prefix) {
                    // Children of 300 and 200 leave parentSum at 500, so a parent computed as 400
                    // becomes 500.
                    if (parentSum > sum) {
                        sum = parentSum
                    }
                }
                if (action == BudgetCopyAction.FACT && !toBudget.type.isIncome) {
                    // Only non-income rows copied from fact are rounded, via roundUp(0, true).
                    sum = sum.roundUp(0, true)
                }
                // A top-level row starts a new pending total and clears the prefix; a child adds
                // to its parent's running sum and opens that parent as prefix.
                if (toBudget.note == null) {
                    parentSum = sum
                    prefix = null
                } else {
                    parentSum = parentSum.add(sum)
                    prefix = toBudget.note
                }
                // Rest is recomputed only on change: a new budget of 1000 with an actual sum of
                // 300 gives rest 700.
                if (toBudget.budget != sum) {
                    toBudget.budget = sum
                    toBudget.rest = sum.subtract(toBudget.sum)
                }
            }
        }
        emitter.onSuccess(to)
    }

    fun onEvent(event: ObjectTable.SaveEvent) {
        // Skips events that carry no changes and any that arrive while this interactor's own save
        // is in flight.
        if (!saving && event.hasChanges()) {
            output.onChanged()
        }
    }

}
