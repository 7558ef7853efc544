/*
 * Keeps a monthly budget plan and residue for the row-detail screen, loading them from a
 * SmartBudgetService that runs inside an isolated state and is reached only through
 * budgetService.use and access. Calls that do work switch to backgroundContext for each service
 * access. getPeriodData or getRowData must run first, because they fill plan and residue, which
 * getRowHistory, getSummary, setAvailable and setSpent read. setAvailable and setSpent change one
 * value, shift the other to match, and report the result to output. Any ChangeSet or DateChange
 * from the event bus replaces the service.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import amount.Amount
import app.budget.Instrument2
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import delegates.weak as atomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.interactor.smartbudget.mapRegularOutcomes
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.createAsyncHandler as isolateStateAsyncHandler

class ReportRowEditInteractor(
    private val repository: Repository,
    private val reportPreferences: ReportPreferences,
    private val backgroundContext: CoroutineContext,
    private val eventBus: EventBus,
    now: PlatformDate = PlatformDate(),
) : RowDetailDataSource,
    EventListener {

    /**
     * Unsubscribing comes before disposal, so this listener gets no further ChangeSet or
     * DateChange and onEvent does not replace the service after this point.
     */
    override fun dispose() {
        eventBus.unsubscribe(this)
        budgetService.dispose()
    }

    override suspend fun onEvent(change: TimelineChange) {
        when (change) {
            is ChangeSet, is DateChange -> {
                // Дожидаемся остановки прежнего сервиса и создаём новый
                budgetService.dispose().join()
                // The replacement is assigned only after join returns, so the old and new services
                // never run at the same time.
                budgetService = isolateStateAsyncHandler(
                    IsolateState { SmartBudgetService(ManagedObjectContext(repository), reportPreferences) }
                )
            }
        }
    }

    var output: RowDetailCallback? by atomicReference()
    /**
     * This is the initial service, and it is built with the now given to the constructor.
     */
    private var budgetService = isolateStateAsyncHandler(
        IsolateState { SmartBudgetService(ManagedObjectContext(repository), reportPreferences, now) }
    )

    /**
     * Both are set only by getPeriodData or getRowData, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var plan: Amount<Instrument2.Data>
    private lateinit var residue: Amount<Instrument2.Data>

    init {
        // Initializers run in declaration order, so budgetService already exists when this
        // listener is subscribed.
        eventBus.subscribe(this)
    }

    override suspend fun getPeriodData(month: MonthPeriod) = budgetService.use { targetBudgetService ->
        withContext(backgroundContext) {
            // The sums are fetched on backgroundContext, and the also block then stores them after
            // withContext returns.
            targetBudgetService.access { FetchBudgetLimitSumsLambda(month)(it) }
        }.also { sums ->
            plan = sums.sum
            residue = sums.residue
        }
    }

    override suspend fun getRowData(row: SmartBudgetVO.BudgetedRow, month: MonthPeriod) =
        budgetService.use { summaryService ->
            withContext(backgroundContext) {
                // The row is queried over the range from month.shift(-3) to month.
                summaryService.access { FetchRowSumsLambda(row, month.shift(-3), month)(it) }
            }.also { sums ->
                plan = sums.sum
                residue = sums.residue
            }
        }

    override suspend fun getRowHistory(row: SmartBudgetVO.BudgetedRow) = budgetService.use { budgetService ->
        val planSum = plan.sum
        withContext(backgroundContext) {
            budgetService.saveBudgetRowPlan(row, planSum)
        }
    }

    override suspend fun getCategoryData(tag: String, month: MonthPeriod) = budgetService.use { service ->
        withContext(backgroundContext) {
            service.access { budgetService ->
                val currency = budgetService.context.user.currency.data
                val row = budgetService.getBudgetRow(BudgetRow.RowId(BudgetRow.Type.Tag(tag), false))
                    ?: return@access null
                // The single row is mapped, and its last mapped entry is returned as a
                // BudgetedRow.
                mapRegularOutcomes(listOf(row), currency, budgetService).last() as SmartBudgetVO.BudgetedRow
            }
        }
    }

    override suspend fun getSummary() {
        budgetService.use { targetBudgetService ->
            val limit = plan
            withContext(backgroundContext) {
                targetBudgetService.access { SaveBudgetLimitLambda(limit)(it) }
            }
        }
    }

    override fun setAvailable(sum: Decimal) {
        // Остаток сдвигается на разницу между новым и прежним планом
        residue = Amount(residue.sum + sum - plan.sum, residue.instrument)

        plan = Amount(sum, plan.instrument)

        output?.onDetailsClosed(residue)
    }

    override fun setSpent(sum: Decimal) {
        // План сдвигается на разницу между новым и прежним остатком
        plan = Amount(plan.sum + sum - residue.sum, plan.instrument)

        residue = Amount(sum, residue.instrument)

        output?.onDetailsOpened(plan)
    }
}
