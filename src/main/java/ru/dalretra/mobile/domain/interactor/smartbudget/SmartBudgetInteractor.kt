package ru.dalretra.mobile.domain.interactor.smartbudget

import amount.Amount
import app.changes.AccountChangedEvent
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import delegate.DelegateFactory
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.isNotZero
import ru.dalretra.mobile.platform.isolateStateAsyncHandler
import ru.dalretra.mobile.platform.toTimestamp

class SmartBudgetInteractor(
    private val repository: Repository,
    private val reportPreferences: ReportPreferences,
    private val backgroundContext: CoroutineContext,
    private val eventBus: EventBus,
    private val preferences: Preferences
) : SmartBudgetInteractor2, EventListener {

    var output: SmartBudgetInteractorOutput? by DelegateFactory.create()

    private var budgetService = isolateStateAsyncHandler(
        state = IsolateState {
            SmartBudgetService(
                context = ManagedObjectContext(
                    parent = repository
                ),
                reportPreferences = reportPreferences
            )
        }
    )

    init {
        // Registered for the interactor's lifetime. dispose() unregisters it.
        eventBus.register(this)
    }

    /**
     * Every read of the service goes through use/access on backgroundContext.
     */
    override suspend fun fetchBudget(): SmartBudgetVO = budgetService.use { isolateState ->
        withContext(backgroundContext) {
            isolateState.access { service ->
                val currency = service.context.user.defaultInstrument.toCurrency()
                val expenseRows = service.budgetedOutcomeRows
                val totalSpend = service.outcomeTotal
                val incomeRemainder = service.availableMoney
                val budgetRemainder = service.remainingBudget
                val (totalAvailable, reservedMoney, allocatedMoney) = service.balanceTotals()
                val shouldHideRecommendation = isRecommendationHidden(
                    preferences,
                    reportPreferences,
                    service.period
                )
                // When the recommendation is hidden, prediction is skipped entirely and the list
                // stays empty.
                val predictedOutcome = if (shouldHideRecommendation) {
                    emptyList()
                } else {
                    service.context.predictBudgetRows(
                        period = service.period,
                        now = service.now,
                        currency = currency,
                        existing = expenseRows
                            .filter { it.delta.isNotZero() }
                            .map {
                                val category = categoryForBudgetRow(it.id, service)
                                category.type to category.id
                            }
                            .toSet()
                    )
                }
                val sortedExpenses = expenseRows.sortBudgetedOutcomes(
                    currency = currency,
                    service = service
                )
                SmartBudgetVO(
                    period = service.period,
                    since = service.period.shift(1).startDate(),
                    totalSpend = Amount(totalSpend, currency),
                    amountLeftForSpent = Amount(budgetRemainder, currency),
                    totalAvailable = Amount(totalAvailable, currency),
                    reservedMoney = Amount(reservedMoney, currency),
                    allocatedMoney = Amount(allocatedMoney, currency),
                    incomeRemainder = incomeRemainder,
                    obligatoryTaskRows = emptyList(),
                    expenseRows = sortedExpenses,
                    predictedOutcomeRows = predictedOutcome,
                    budgetCalcMethod = reportPreferences.freeMoneyCalculationMethod,
                    currentPeriod = reportPreferences.getSmartBudgetCurrentPeriod(),
                    freeMoneyAllocated = Amount(service.remainingBudgetNextMonth, currency)
                )
            }
        }
    }

    override fun setPeriod(period: SmartBudgetPeriod) {
        reportPreferences.saveReportPreferences(smartBudgetCurrentPeriod = period)
    }

    override suspend fun switchReportMode(mode: SmartBudgetBalanceMode) {
        reportPreferences.saveReportPreferences(balanceMode = mode)
        // Only BALANCE mode recomputes the total row. Other modes only save the preference.
        if (mode == SmartBudgetBalanceMode.BALANCE) {
            budgetService.use { isolateState ->
                withContext(backgroundContext) {
                    isolateState.access { service ->
                        service.updateTotalRow()
                    }
                }
            }
        }
    }

    override fun refresh() {
        // Stores the current moment under hideTimestampKey. apply() then persists it.
        preferences[hideTimestampKey] = toTimestamp(
            PlatformDate()
        )
        preferences.apply()
    }

    override fun dispose() {
        eventBus.unregister(this)
        budgetService.dispose()
    }

    private var listening = false
    private var updatePending = false

    override suspend fun startListeningForUpdates() {
        listening = true
        // The flag is cleared before fetching, so a deferred update is delivered at most once per
        // start.
        if (updatePending) {
            updatePending = false
            output?.onBudgetChanged(budget = fetchBudget())
        }
    }

    override fun reset() {
        // Clearing the flag drops any owed update. The next delivery then needs a new event after
        // listening restarts.
        updatePending = false
        listening = false
    }

    override suspend fun onEvent(event: TimelineChange) {
        when (event) {
            is ChangeSet, is DateChange, is AccountChangedEvent -> {
                // Replace the service so the next fetch works on fresh data
                val job = budgetService.dispose()
                // Wait for the old service to finish disposing before building its replacement, so
                // two services never work on the repository at once.
                job.join()
                budgetService = isolateStateAsyncHandler(
                    state = IsolateState {
                        SmartBudgetService(
                            context = ManagedObjectContext(repository),
                            reportPreferences = reportPreferences
                        )
                    }
                )

                // While nobody is listening, only note that an update is owed.
                // startListeningForUpdates delivers it later, and several events in a row collapse
                // into one fetch.
                if (!listening) {
                    updatePending = true
                    return
                }
                output?.onBudgetChanged(budget = fetchBudget())
            }
            else -> return
        }
    }
}
