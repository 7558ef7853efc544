/*
 * Keeps one cached budget row for a month while it is edited and serves its plan, fact and residue
 * amounts through getters. All budget work goes through an IsolateState that wraps a BudgetService
 * built from the repository and the current date, and every access runs on backgroundContext.
 * updatePlanEnabled loads the cached row or adjusts it, updatePlanAmount writes a new plan and
 * swaps the cache for the recomputed copy, and updatePlanNote resolves a row id for a tag. Bus
 * events rebuild the service so later calls see new data or a new date, and they notify output.
 */
package ru.dalretra.mobile.domain.interactor.plan.edit

import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.budget.BudgetRowInfo
import ru.dalretra.mobile.domain.service.budget.BudgetService
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.IsolateState
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.ResetEvent
import app.changes.TimelineChange
import delegates.weak as referenceDelegate
import amount.Amount
import app.budget.Instrument2
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.budget.BudgetRow.RowId
import ru.dalretra.mobile.platform.PlatformDate
import kotlin.coroutines.CoroutineContext

// Загружает строку бюджета за месяц из budgetService.
private suspend fun PlanCategoryEditInteractor.fetchRow(
    budgetServiceState: IsolateState<BudgetService>,
    month: MonthPeriod,
    completePlan: Boolean,
    budgetId: BudgetRow.RowId
): BudgetRow? = withContext(backgroundContext) {
    // Rows for the month are searched by id, and the result is null when no row matches.
    budgetServiceState.access { budgetService: BudgetService ->
        budgetService.getRows(month, completePlan).firstOrNull {
            it.id == budgetId
        }
    }
}

// Если тип строки (доход/расход) не задан, он берётся из категории,
// когда та видна только в одном из бюджетов.
private suspend fun PlanCategoryEditInteractor.getRowId(budgetServiceState: IsolateState<BudgetService>, tagId: String, isIncome: Boolean?): BudgetRow.RowId? {
    return withContext(backgroundContext) {
        budgetServiceState.access { budgetService: BudgetService ->
            val tag = budgetService.tags[tagId]
            // When isIncome is null, the tag decides only if it is visible in exactly one budget.
            // For example, visible in income and hidden in outcome gives true. Visible in both or
            // neither, or an unknown tag, gives null and so no row id.
            val computedIncome = isIncome ?: tag?.takeIf {
                it.isVisibleInIncomeBudget != it.isVisibleInOutcomeBudget
            }?.isVisibleInIncomeBudget

            computedIncome?.let {
                BudgetRow.RowId(BudgetRow.Type.Tag(tagId), it)
            }
        }
    }
}

// Пишет план через budgetService и сохраняет изменения.
private suspend fun PlanCategoryEditInteractor.savePlan(budgetServiceState: IsolateState<BudgetService>, month: MonthPeriod,
                                                        rowId: BudgetRow.RowId, plan: Decimal,
                                                        cache: PlanCategoryEditInteractor.EditRowDO): PlanCategoryEditInteractor.EditRowDO? {
    return withContext(backgroundContext) {
        budgetServiceState.access { budgetService: BudgetService ->
            val budgets = budgetService.getRows(month, false)
            // The new plan is applied to the month's current rows with the cached lock and hidden
            // flags. The rows are saved before the context is saved, and only then re-read.
            val updatedBudgets = budgetService.updateRows(
                BudgetRowInfo(rowId, plan, cache.isLocked, cache.isHidden, false), budgets
            )
            budgetService.saveRows(month, updatedBudgets)
            budgetService.context.save()
            // свежая строка бюджета после сохранения
            val refreshed = budgetService.getRows(month, false).firstOrNull {
                it.id == rowId
            }

            // A missing refreshed row, or one with a zero budget, yields null, and
            // updatePlanAmount then clears its cache.
            refreshed?.takeIf {
                it.budget.signum() != 0
            }?.let {
                // Remaining is the new plan minus the cached fact, e.g. plan 500 with fact 300
                // gives 200.
                cache.copy(plan = cache.plan.copy(plan),
                    residue = cache.residue.copy(plan.minus(cache.fact.sum)))
            }
        }
    }
}

class PlanCategoryEditInteractor(
    private val repositoryProvider: () -> Repository?,
    private val eventBus: EventBus,
    internal val backgroundContext: CoroutineContext,
    private var now: PlatformDate = PlatformDate()
) : PlanEditInteractor, EventListener {

    /**
     * May be null, so every call on output uses a safe call.
     */
    var output: PlanEditListener? by referenceDelegate()

    /**
     * The row under edit. The getters return null or false while it is null.
     */
    private var editRow: EditRowDO? = null
    /**
     * Null when the repository provider gives no repository. Methods that need it try to create it
     * again before use.
     */
    private var isolateState = createBudgetService()

    internal data class EditRowDO(
        val id: RowId,
        val title: String,
        val month: MonthPeriod,
        val plan: Amount<Instrument2.Data>,
        val fact: Amount<Instrument2.Data>,
        val residue: Amount<Instrument2.Data>,
        val isForecast: Boolean,
        val completePlan: Boolean,
        val repeatPlan: Boolean,
        val isLocked: Boolean,
        val isHidden: Boolean
    )

    init {
        // Registering at construction lets onEvent receive timeline changes from the moment the
        // interactor exists.
        eventBus.register(this)
    }

    private fun createBudgetService(): IsolateState<BudgetService>? {
        repositoryProvider()?.let { repository ->
            val currentTerm = now
            return IsolateState {
                val managedObjectContext = ManagedObjectContext(repository)

                BudgetService(managedObjectContext, currentTerm)
            }
        }
        return null
    }

    private suspend fun recreateIsolateState() {
        isolateState = createBudgetService()
    }

    override fun getPlanTitle(): String? = editRow?.title

    override suspend fun updatePlanEnabled(rowId: RowId, month: MonthPeriod, enabled: Boolean) {
        val editRow = editRow
        // The same row is already loaded: only the completion flag may change
        if (editRow != null && editRow.id == rowId && editRow.month == month) {
            if (editRow.completePlan != enabled) {
                this.editRow = editRow.copy(completePlan = enabled)
            }
            return
        }

        // Creation is retried if an earlier attempt had no repository. If there is still none, the
        // method returns and leaves editRow unchanged.
        if (isolateState == null) {
            isolateState = createBudgetService()
        }
        val isolateState = isolateState ?: return
        // A different row or month replaces the cache with the fetched result.
        this.editRow = withContext(backgroundContext) {
            isolateState.access(PlanCategoryEditInteractorFetchRowClosure2x1(month, enabled, rowId))
        }
    }

    override suspend fun updatePlanAmount(rowId: RowId, month: MonthPeriod, amount: Decimal) {
        // Without a loaded row there are no lock or hidden flags and no fact to base the save on,
        // so nothing is saved.
        val editRow = editRow ?: return

        if (isolateState == null) {
            isolateState = createBudgetService()
        }
        val isolateState = isolateState ?: return
        this.editRow = savePlan(isolateState, month, rowId, amount, editRow)
        // Passes true when the save produced no row, meaning the refreshed row was missing or had
        // a zero budget.
        output?.onPlanRecurringChanged(this.editRow == null)
    }

    override fun getStartDateField(): Amount<Instrument2.Data>? {
        val editRow = editRow ?: return null
        // A completed plan leaves nothing to spend
        return if (editRow.completePlan) {
            editRow.residue.copy(Decimal.ZERO)
        } else {
            editRow.residue
        }
    }

    override fun isRecurring(): Boolean = editRow?.isForecast ?: false

    override fun getCommentField(): Amount<Instrument2.Data>? = editRow?.plan

    override fun getEndDateField(): Amount<Instrument2.Data>? {
        val editRow = editRow ?: return null
        // A completed plan shows the fact instead of the plan. For example, plan 500 and fact 300
        // shows 300.
        return if (editRow.completePlan) {
            editRow.fact
        } else {
            editRow.plan
        }
    }

    override fun getTitleField(): Amount<Instrument2.Data>? = editRow?.fact

    override suspend fun onEvent(event: TimelineChange) {
        when (event) {
            is ResetEvent -> {
                recreateIsolateState()
            }
            is ChangeSet -> {
                // The service is rebuilt before the repository check, so it is replaced even when
                // no repository exists, in which case it becomes null. Listeners are notified only
                // when a repository is available.
                recreateIsolateState()

                repositoryProvider() ?: return
                output?.onPlanSaved()
            }
            is DateChange -> {
                // The date is updated first because createBudgetService captures now when it
                // builds the service.
                now = event.date
                recreateIsolateState()
                output?.onPlanSaved()
            }
        }
    }

    override suspend fun updatePlanNote(note: String, month: MonthPeriod, context: Boolean?): BudgetRow.RowId? {
        if (isolateState == null) {
            isolateState = createBudgetService()
        }
        val isolateState = isolateState ?: return null
        // note is passed as the tag id and context as the income flag.
        return getRowId(isolateState, note, context)
    }
}
