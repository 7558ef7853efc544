/*
 * Builds the calendar days for every week of the requested periods, along with the plan rows for
 * each period, and first loads any missing weeks into the shared cache. All cache lookups, loading
 * and reads happen inside one cache.access block. The week set and today's date are computed
 * before that block opens.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.period.WeekPeriod
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.startOfDay
import operation.PlanCalendarRowItem

internal class PlanCalendarInteractorFetchCalendarClosure3x1(
    private val weeksByPeriod: Map<Period, List<WeekPeriod>>,
    private val interactor: PlanCalendarInteractor,
    private val cache: IsolateState<PlanCalendarCache>,
    private val contextFactory: ManagedObjectContextFactory,
    private val periods: List<Period>
) : suspend (CoroutineScope) -> Pair<Map<WeekPeriod, List<CalendarDay>>, Map<Period, List<PlanCalendarRowItem>>> {

    override suspend fun invoke(
        scope: CoroutineScope
    ): Pair<Map<WeekPeriod, List<CalendarDay>>, Map<Period, List<PlanCalendarRowItem>>> {
        // Weeks shared by overlapping periods collapse into a single entry in the set.
        val weeks = weeksByPeriod.values.flatten().toSet()
        // These are the weeks that have no entry yet in the interactor's weeksCache.
        val weeksToFetch = weeks.filter { interactor.weeksCache[it] == null }
        val today = interactor.today.startOfDay()

        return cache.access { cache ->
            // Weeks without calculated days plus weeks missing from the cache, without duplicates
            val weekList = (weeksToFetch + weeks
                .filterNot { cache.containsWeek(it) })
                .toSet()
                .toList()

            // When daysByWeek returns null, planned operations for the week list are loaded from
            // the start of today through a newly created context. They are added to the cache and
            // the lookup is repeated. That second result is forced non-null below.
            val daysByWeek = cache.daysByWeek(weekList) ?: run {
                cache.addWeeks(
                    weekList,
                    loadPlannedOperations(contextFactory.createContext(), weekList, today)
                )
                cache.daysByWeek(weekList)
            }

            // periods.first() throws on an empty period list, and operationsForPeriod must return
            // non-null for every period or the !! throws.
            buildCalendarDays(weekList, daysByWeek!!, periods.first()) to
                    periods.associateWith { cache.operationsForPeriod(it)!! }
        }
    }
}
