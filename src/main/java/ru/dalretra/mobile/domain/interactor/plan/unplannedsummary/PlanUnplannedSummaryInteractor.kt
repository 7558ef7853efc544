/*
 * Builds a one-month summary of unplanned income or expense rows and tells a listener when the
 * underlying data may have changed. Each load creates a fresh PlanService from the current
 * repository and the stored date. It then keeps only unplanned rows of the requested direction,
 * turns them into budget rows and then summary rows, and totals the top-level facts. The instance
 * registers itself on the event bus during construction, so events can arrive at once. A change
 * event only updates the stored date when needed and pings output, which must reload on its own.
 */
package ru.dalretra.mobile.domain.interactor.plan.unplannedsummary

import amount.Amount
import app.changes.AccountChangedEvent
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.ResetEvent
import app.changes.TimelineChange
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.plan.summary.toSummaryRow
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.plan.PlanService
import ru.dalretra.mobile.domain.service.plan.filterUnplanned
import ru.dalretra.mobile.domain.service.plan.toPlanBudgetRows
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import delegates.DelegateFactory

class PlanUnplannedSummaryInteractor(
    private val reportPreferences: ReportPreferences,
    private val repositoryProvider: () -> Repository?,
    private val eventBus: EventBus,
    private val backgroundContext: CoroutineContext,
    private var now: PlatformDate = PlatformDate()
) : UnplannedSummaryInteractor, EventListener {
    /**
     * Listener for change pings; while it is null, events still update the date but notify nobody.
     */
    var output: UnplannedSummaryListener? by DelegateFactory.createDelegate()

    init {
        eventBus.register(this)
    }

    /**
     * Returns null when no repository is available; the service gets the current value of now, so
     * a DateChange received earlier affects the next load.
     */
    private fun createService(): PlanService? {
        val repository = repositoryProvider() ?: return null
        return PlanService(ManagedObjectContext(repository), reportPreferences, now)
    }

    /**
     * Runs on backgroundContext and yields null rather than failing when there is no repository.
     */
    override suspend fun loadUnplannedSummary(isIncome: Boolean, month: MonthPeriod): PlanUnplannedSummary? = withContext(backgroundContext) {
        val service = createService() ?: return@withContext null
        val instrument = service.instrument.toData()

        val rows = service.rows(month, true)
            .filterUnplanned()
            .filter { it.planId.isIncome == isIncome }
        val budgetRows = rows.toPlanBudgetRows(service.categories, service.accounts)
        // only top-level rows contribute to the total, children are already included in their parents
        var total = Decimal.ZERO
        // For top-level facts 100 and 50 plus a child with fact 30, the total is 150.
        budgetRows.forEach { row ->
            total += if (row.parentId == null) row.fact else Decimal.ZERO
        }
        // Rows get no chart and use the service's instrument as main currency, the same instrument
        // the total is expressed in.
        val rowsSummary = budgetRows.map { it.toSummaryRow(chart = null, mainCurrency = instrument) }

        return@withContext PlanUnplannedSummary(
            month = month,
            total = Amount(total, instrument),
            rows = rowsSummary
        )
    }

    override suspend fun onEvent(change: TimelineChange) {
        // Any other TimelineChange type is ignored without notifying output.
        when (change) {
            is ChangeSet,
            is DateChange,
            is AccountChangedEvent,
            is ResetEvent -> {
                if (change is DateChange) {
                    now = change.date
                }
                // This only signals a change; output must call loadUnplannedSummary again to get
                // new data.
                output?.onUnplannedChanged()
            }
        }
    }
}
