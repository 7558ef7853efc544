/*
 * Runs fetchPlannedByDay with a freshly created context and a MonthPeriod built from the
 * interactor's today and the preferred month start day. The forecast flag from ReportPreferences
 * and the given upper bound for expired operations are passed through unchanged.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.platform.PlatformDate

internal class PlanCalendarInteractorFetchCalendarClosure4(
    private val contextFactory: ManagedObjectContextFactory,
    private val interactor: PlanCalendarInteractor,
    private val reportPreferences: ReportPreferences,
    private val expiredOperationsUpperBound: PlatformDate,
) : suspend (CoroutineScope) -> Any? {

    /**
     * Both preferences are read on each call and a new context is created each time; the result is
     * returned untyped as Any?.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = fetchPlannedByDay(
        context = contextFactory.createContext(),
        expiredOperationsUpperBound = expiredOperationsUpperBound,
        initialPeriod = MonthPeriod(interactor.today, reportPreferences.monthStartDay),
        isForecastEnabled = reportPreferences.isForecastEnabled,
    )
}
