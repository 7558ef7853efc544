package ru.dalretra.mobile.domain.interactor.smartbudget.widget

import amount.Amount
import app.changes.AccountChangedEvent
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import delegates.weak
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod
import ru.dalretra.mobile.domain.interactor.smartbudget.mapRegularOutcomes
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.createAsyncHandler

/**
 * The smart budget as the widget shows it: the free money of the chosen period against its total,
 * and the categories spent over their budget, the most overspent first.
 */
class SmartBudgetWidgetInteractor(
    private val repository: Repository,
    private val reportPreferences: ReportPreferences,
    private val backgroundContext: CoroutineContext,
    private val eventBus: EventBus
) : SmartBudgetWidgetSource, EventListener {

    var output: SmartBudgetWidgetListener? by weak()

    private var budgetService = createAsyncHandler(IsolateState {
        SmartBudgetService(ManagedObjectContext(repository), reportPreferences)
    })

    init {
        eventBus.subscribe(this)
    }

    override suspend fun getWidgetData(): SmartBudgetWidgetVO = budgetService.use { state ->
        withContext(backgroundContext) {
            state.access { service ->
                val currency = service.context.user.currency.data
                val periodType = reportPreferences.smartBudgetCurrentPeriod
                // A month compares the money free now with the month's free total, a day the money
                // left today with the day's share.
                val (dailyExpense, todayAvailable, _) = service.calculateForecast()
                val totalFree = if (periodType == SmartBudgetPeriod.MONTH) service.remainingBudgetNextMonth else dailyExpense
                val free = if (periodType == SmartBudgetPeriod.MONTH) service.remainingBudget else todayAvailable
                val rows = mapRegularOutcomes(service.budgetedOutcomeRows, currency, service)
                val overspent = rows.filter { it.fact.sum > it.budget.sum }
                    .sortedByDescending { it.fact.sum - it.budget.sum }
                val categoryResidue = rows.fold(Decimal.ZERO) { sum, row -> sum + row.budget.sum - row.fact.sum }
                val widgetState = SmartBudgetWidgetStateCalculator.calculateState(periodType, totalFree, free, categoryResidue)
                val categoriesState = when {
                    overspent.isEmpty() -> SmartBudgetWidgetVO.CategoriesState.OK
                    widgetState == SmartBudgetWidgetVO.State.FREE_MONEY || widgetState == SmartBudgetWidgetVO.State.PLANNED_OUT ->
                        SmartBudgetWidgetVO.CategoriesState.OK_EXCEPT
                    else -> SmartBudgetWidgetVO.CategoriesState.BAD
                }
                val shown = overspent.take(MAX_ROWS)
                SmartBudgetWidgetVO(
                    state = widgetState,
                    periodType = periodType,
                    period = service.period,
                    nextPeriodStart = service.period.shift(1).startDate,
                    free = Amount(free, currency),
                    totalFree = Amount(totalFree, currency),
                    categoriesState = categoriesState,
                    rows = shown,
                    moreRowsCount = overspent.size - shown.size
                )
            }
        }
    }

    override fun dispose() {
        eventBus.unsubscribe(this)
        budgetService.dispose()
    }

    override suspend fun onEvent(event: TimelineChange) {
        if (event !is ChangeSet && event !is DateChange && event !is AccountChangedEvent) return
        // The old service is released before a fresh one reads the changed data.
        budgetService.dispose().join()
        budgetService = createAsyncHandler(IsolateState {
            SmartBudgetService(ManagedObjectContext(repository), reportPreferences)
        })
        output?.onWidgetUpdated(getWidgetData())
    }

    private companion object {
        const val MAX_ROWS = 3
    }
}
