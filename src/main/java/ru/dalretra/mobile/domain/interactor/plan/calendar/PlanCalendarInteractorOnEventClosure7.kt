/*
 * Recomputes day operations after an event by calling updateDayOperations. It passes the expired
 * operations, snapshots of the deleted and fetch identifiers, a new context, and a MonthPeriod
 * built from now and the preferred month start day.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.platform.PlatformDate

internal class PlanCalendarInteractorOnEventClosure7(
    private val contextFactory: ManagedObjectContextFactory,
    private val now: PlatformDate,
    private val reportPreferences: ReportPreferences,
    private val expiredOperations: Map<Int, Set<String>>,
    private val deletedOperationIds: AtomicReference<Set<String>?>,
    private val fetchIds: AtomicReference<Set<String>?>,
    private val expiredOperationsUpperBound: PlatformDate,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? = updateDayOperations(
        expiredOperations = expiredOperations,
        deletedOperationIds = deletedOperationIds.get(),
        fetchIds = fetchIds.get(),
        context = contextFactory.createContext(),
        todayBound = expiredOperationsUpperBound,
        initialPeriod = MonthPeriod(now, reportPreferences.monthStartDay),
        isForecastEnabled = reportPreferences.isForecastEnabled
    )
}
