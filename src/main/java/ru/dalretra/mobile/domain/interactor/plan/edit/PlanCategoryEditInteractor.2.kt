package ru.dalretra.mobile.domain.interactor.plan.edit

import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.ResetEvent
import app.changes.TimelineChange
import delegates.referenceDelegate
import kotlinx.coroutines.withContext
import money.Amount
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow.RowId
import ru.dalretra.mobile.domain.service.budget.BudgetService
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.PlatformDate
import kotlin.coroutines.CoroutineContext

class PlanCategoryEditInteractor(
    private val repositoryProvider: () -> Repository?,
    private val eventBus: EventBus,
    private val backgroundContext: CoroutineContext,
    private var now: PlatformDate = PlatformDate()
) : PlanEditInteractor, EventListener {

    var output: PlanCategoryEditInteractorOutput? by referenceDelegate()

    private var editRow: EditRowDO? = null
    private var isolateState = createBudgetService()

    internal data class EditRowDO(
        val id: RowId,
        val title: String,
        val month: MonthPeriod,
        val plan: Amount,
        val fact: Amount,
        val residue: Amount,
        val isForecast: Boolean,
        val completePlan: Boolean,
        val repeatPlan: Boolean,
        val isLocked: Boolean,
        val isHidden: Boolean
    )

    init {
        eventBus.register(this)
    }

    /**
     * Returns null when no repository is available; callers then skip their work instead of
     * failing.
     */
    private fun createBudgetService(): IsolateState<BudgetService>? {
        repositoryProvider()?.let { repository ->
            val currentTerm = now
            // The date is captured before the closure so a later change to now does not alter a
            // service already built.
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

    override suspend fun fetchRow(rowId: RowId, month: MonthPeriod, enabled: Boolean) {
        val editRow = editRow
        // The same row is already loaded: only the completion flag may change
        if (editRow != null && editRow.id == rowId && editRow.month == month) {
            if (editRow.completePlan != enabled) {
                this.editRow = editRow.copy(completePlan = enabled)
            }
            return
        }

        // A service that could not be built earlier is retried here, since the repository may have
        // appeared since.
        if (isolateState == null) {
            isolateState = createBudgetService()
        }
        val isolateState = isolateState ?: return
        // The row is built on the background context through the isolate; this field is only
        // assigned after that finishes.
        this.editRow = withContext(
            backgroundContext,
            PlanCategoryEditInteractorFetchRowClosure2(isolateState, month, enabled, rowId)
        )
    }

    override suspend fun savePlan(rowId: RowId, month: MonthPeriod, amount: Decimal) {
        // Saving needs a loaded row; without one nothing is written and the output is not
        // notified.
        val editRow = editRow ?: return

        if (isolateState == null) {
            isolateState = createBudgetService()
        }
        val isolateState = isolateState ?: return
        this.editRow = withContext(
            backgroundContext,
            PlanCategoryEditInteractorSavePlanClosure2(isolateState, month, rowId, amount, editRow)
        )
        // The output is told whether the save left no row behind, which happens when the closure
        // returns null.
        output?.onPlanRecurringChanged(this.editRow == null)
    }

    override fun getStartDateField(): Amount? {
        val editRow = editRow ?: return null
        // A completed plan leaves nothing to spend
        return if (editRow.completePlan) {
            // Keeps the residue's currency and reports zero as the amount.
            editRow.residue.copy(Decimal.ZERO)
        } else {
            editRow.residue
        }
    }

    override fun isRecurring(): Boolean = editRow?.isForecast ?: false

    override fun getCommentField(): Amount? = editRow?.plan

    /**
     * A completed plan shows the fact, matching how the plan was derived as equal to the fact.
     */
    override fun getEndDateField(): Amount? {
        val editRow = editRow ?: return null
        return if (editRow.completePlan) {
            editRow.fact
        } else {
            editRow.plan
        }
    }

    override fun getTitleField(): Amount? = editRow?.fact

    override suspend fun onEvent(event: TimelineChange) {
        when (event) {
            is ResetEvent -> {
                // Any reset discards the cached service so the next request reads fresh data.
                recreateIsolateState()
            }
            is ChangeSet -> {
                recreateIsolateState()

                // Without a repository there is nothing to reload, so the output is not notified.
                repositoryProvider() ?: return
                output?.onPlanSaved()
            }
            is DateChange -> {
                // The new date must be stored before rebuilding, since createBudgetService
                // captures now.
                now = event.date
                recreateIsolateState()
                output?.onPlanSaved()
            }
        }
    }

    override suspend fun getRowId(note: String, month: MonthPeriod, context: Boolean?): Any? {
        if (isolateState == null) {
            isolateState = createBudgetService()
        }
        val isolateState = isolateState ?: return null
        return withContext(
            backgroundContext,
            PlanCategoryEditInteractorGetRowIdClosure2(isolateState, note, context)
        )
    }
}
