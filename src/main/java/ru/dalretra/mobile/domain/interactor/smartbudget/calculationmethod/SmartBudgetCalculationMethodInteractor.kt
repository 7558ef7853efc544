/*
 * Reads and changes the free-money calculation method kept in report preferences, and reports it
 * with a cumulative forecast amount and period. The forecast comes from a SmartBudgetService held
 * in an isolate-state async handler. Subscribing to the event bus at construction lets timeline
 * events dispose that handler and build a new one. For relevant changes, a fresh result is then
 * pushed to output.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.calculationmethod

import amount.Amount
import delegates.weak as delegate
import app.changes.AccountChangedEvent
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetCalculationMethod
import ru.dalretra.mobile.domain.interactor.smartbudget.calculationmethod.CalculationMethod as SmartBudgetCalculationMethodVO
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.createAsyncHandler as isolateStateAsyncHandler

class SmartBudgetCalculationMethodInteractor internal constructor(
    private val reportPreferences: ReportPreferences,
    private val repository: Repository,
    private val backgroundContext: CoroutineContext,
    private val eventBus: EventBus
) : CalculationMethodSource, EventListener {
    var output: CalculationMethodListener? by delegate()

    /**
     * Reassigned by onEvent after each ChangeSet, DateChange or AccountChangedEvent, so later
     * reads use a service built after the change.
     */
    private var budgetService = isolateStateAsyncHandler(IsolateState {
        SmartBudgetService(ManagedObjectContext(repository), reportPreferences)
    })

    init {
        eventBus.subscribe(this)
    }

    /**
     * Always asks for the CUMULATIVE forecast and takes its third component as the accumulated
     * amount, whatever method is stored; the stored method is reported separately and the amount
     * carries the user's currency.
     */
    override suspend fun getCalculationMethod(): SmartBudgetCalculationMethodVO {
        return budgetService.use { budgetService ->
            withContext(backgroundContext) {
                budgetService.access {
                    val accumulated = it.calculateForecast(SmartBudgetCalculationMethod.CUMULATIVE).third
                    val currency = it.context.user.currency.data
                    SmartBudgetCalculationMethodVO(
                        method = reportPreferences.freeMoneyCalculationMethod,
                        accumulated = Amount(accumulated, currency),
                        period = it.period
                    )
                }
            }
        }
    }

    override suspend fun setCalculationMethod(method: SmartBudgetCalculationMethod) {
        withContext(backgroundContext) {
            // Skips the save when the stored method already equals the requested one; no listener
            // is notified here in either case.
            if (reportPreferences.freeMoneyCalculationMethod != method) {
                reportPreferences.saveReportPreferences(freeMoneyCalculationMethod = method)
            }
        }
    }

    /**
     * The service is replaced before the recalculation check, so the result pushed to output is
     * computed by the newly built service.
     */
    override suspend fun onEvent(event: TimelineChange) {
        if (event is ChangeSet || event is DateChange || event is AccountChangedEvent) {
            // Wait for the current service to finish before replacing it with a fresh one
            budgetService.dispose().join()
            budgetService = isolateStateAsyncHandler(IsolateState {
                SmartBudgetService(ManagedObjectContext(repository), reportPreferences)
            })
        }
        // A ChangeSet recalculates only if at least one change concerns a transaction, account,
        // reminder marker or budget; for example, one BUDGET change recalculates, while an empty
        // ChangeSet only rebuilds the service.
        val shouldRecalculate = event is ChangeSet && event.all.any {
            when (it.model) {
                Model.TRANSACTION,
                Model.ACCOUNT,
                Model.REMINDER_MARKER,
                Model.BUDGET -> true
                else -> false
            }
        } || event is AccountChangedEvent || event is DateChange
        if (shouldRecalculate) {
            // When output is null, getCalculationMethod is not called, so no forecast is computed.
            output?.onMethodChanged(getCalculationMethod())
        }
    }
}
