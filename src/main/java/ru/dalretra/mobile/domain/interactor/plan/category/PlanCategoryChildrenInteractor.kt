/*
 * Caches plan summary rows per budget and month, computing them on a background context from a
 * PlanService held in an IsolateState. Callers await loadCategorySummary and then read
 * synchronously through getCategorySummary and getCategoryRows, which return null until that load
 * finishes. Change, date and reset events from the event bus empty both caches, close the service
 * state, rebuild it and notify the weakly held output. While repositoryProvider returns null there
 * is no service, and each load tries to create it again.
 */
package ru.dalretra.mobile.domain.interactor.plan.category

import delegates.weak as weakRef
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.ResetEvent
import app.changes.TimelineChange
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.domain.interactor.plan.summary.dayPosition
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.budget.BudgetRow.RowId
import ru.dalretra.mobile.domain.service.plan.PlanService
import ru.dalretra.mobile.domain.service.plan.filterIsSignificant
import ru.dalretra.mobile.domain.service.plan.toPlanBudgetRows
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.PlatformDate

class PlanCategoryChildrenInteractor(
    private val repositoryProvider: () -> Repository?,
    private val reportPreferences: ReportPreferences,
    private val eventBus: EventBus,
    private val backgroundContext: CoroutineContext,
    private var now: PlatformDate = PlatformDate()
) : PlanCategorySummaryProvider, EventListener {

    var output: PlanCategoryListener? by weakRef()

    private var planServiceState: IsolateState<PlanService>? = createPlanService()
    private val summaryRows = hashMapOf<Pair<RowId, MonthPeriod>, PlanSummaryRow?>()
    private val childrenRows = hashMapOf<Pair<RowId, MonthPeriod>, List<PlanSummaryRow>>()

    private fun createPlanService(): IsolateState<PlanService>? {
        val repository = repositoryProvider() ?: return null
        // Captures the current date in a local so the service factory uses this value rather than
        // reading the mutable property later.
        val now = now
        return IsolateState { PlanService(ManagedObjectContext(repository), reportPreferences, now) }
    }

    override fun getCategorySummary(budgetId: RowId, month: MonthPeriod): PlanSummaryRow? {
        return summaryRows[budgetId to month]
    }

    override fun getCategoryRows(budgetId: RowId, month: MonthPeriod): List<PlanSummaryRow>? {
        return childrenRows[budgetId to month]
    }

    // Rows are cached per budget and month until the next change event clears them.
    override suspend fun loadCategorySummary(budgetId: RowId, month: MonthPeriod) {
        if (planServiceState == null) {
            planServiceState = createPlanService()
        }
        val state = planServiceState ?: return
        // The children map alone marks a pair as loaded, because a null summary row is never
        // stored in summaryRows.
        if ((budgetId to month) in childrenRows) return
        // Snapshot of the date, so the background block computes dayPosition from the value
        // current at call time.
        val now = now
        val rows = withContext(backgroundContext) {
            state.access { planService ->
                planService.rows(month, true).filterIsSignificant(true)
                    .toPlanBudgetRows(planService.categories, planService.accounts)
                    .buildSummaryRows(budgetId, planService.instrument.toData(), dayPosition(now, month))
            }
        }
        // A change event during the fetch replaced the service; its rows belong to the old state.
        if (state !== planServiceState) return
        // A null summary leaves no entry, so getCategorySummary keeps returning null for a pair
        // that still counts as loaded.
        rows.first?.let { summaryRows[budgetId to month] = it }
        childrenRows[budgetId to month] = rows.second
    }

    override suspend fun onEvent(event: TimelineChange) {
        if (event is ChangeSet || event is DateChange || event is ResetEvent) {
            childrenRows.clear()
            summaryRows.clear()
            // The old state is closed before being replaced, and the new date is set first so the
            // rebuilt service sees it.
            planServiceState?.close()
            if (event is DateChange) {
                now = event.date
            }
            planServiceState = createPlanService()
            output?.onCategoryChanged()
        }
    }

    /**
     * Declared last, so every property above is already initialized before the bus can deliver an
     * event.
     */
    init {
        eventBus.subscribe(this)
    }
}
