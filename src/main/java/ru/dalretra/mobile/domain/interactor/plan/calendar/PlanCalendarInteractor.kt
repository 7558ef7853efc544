/*
 * Serves a plan calendar: it splits periods into week lists, fills per-week day rows and
 * per-period planned operations from background fetches, and keeps reminder counts keyed by
 * integer. Week lists come from periodDaysCache. saveDays and saveCalendar run fetches inside the
 * isolated PlanCalendarCache handler on backgroundContext and store the results in weeksCache and
 * operationsCache. The getters read those caches without fetching, so they return null until the
 * data has been saved. Bus events either reset all state and rebuild the isolated cache, or patch
 * the reminder counts and drop the week and operation caches when a batch reports changes; both
 * paths then notify output.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import delegates.weak as mutableDelegate
import app.changes.AccountChangedEvent
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import kotlinx.coroutines.withContext
import operation.PlanCalendarRowItem
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.period.WeekPeriod
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.toChangeMap
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.IsolateStateAsyncHandler
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.createAsyncHandler as createIsolateStateAsyncHandler
import ru.dalretra.mobile.platform.startOfDay
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType
import ru.dalretra.mobile.domain.interactor.plan.calendar.CalendarDay as TransactionRowViewModel
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlanCalendarCache as PlanCalendarInteractorCache
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO as PlanCalendarCellItem
import ru.dalretra.mobile.domain.interactor.plan.calendar.buildCalendarDays as buildCalendar
import ru.dalretra.mobile.domain.interactor.plan.calendar.collectWeeks as getWeeks
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext

class PlanCalendarInteractor(
    private val reportPreferences: ReportPreferences,
    internal val contextFactory: ManagedObjectContextFactory,
    private val eventBus: EventBus,
    internal val backgroundContext: CoroutineContext,
    private var now: PlatformDate = PlatformDate(),
): PlanCalendarInteractor2, EventListener {
    /**
     * Reminder counts keyed by integer. Null means not loaded yet: saveDays builds them once,
     * onEvent patches them while they exist, and a full reset clears them.
     */
    private var reminderCounts: Map<Int, Set<String>>? = null
    /**
     * Listener told about calendar updates; every call site uses a safe call, so a null listener
     * just gets no notification.
     */
    var output: PlanCalendarListener? by mutableDelegate()

    /**
     * Entries are computed from the period alone, which is why a full reset keeps this map.
     */
    private val periodDaysCache = HashMap<Period, List<WeekPeriod>>()
    internal val weeksCache = HashMap<WeekPeriod, List<TransactionRowViewModel?>>()
    private val operationsCache = HashMap<Period, List<PlanCalendarRowItem>>()

    /**
     * Every access to the isolated cache goes through use; onEvent disposes and replaces it on a
     * full reset.
     */
    private var cache: IsolateStateAsyncHandler<PlanCalendarInteractorCache> =
            createIsolateStateAsyncHandler(IsolateState { PlanCalendarInteractorCache() })
    internal var today: PlatformDate = now.startOfDay()

    init {
        // Registration happens at construction, so events can arrive before any data has been
        // loaded.
        eventBus.register(this)
    }

    private fun getPeriodDays(period: Period): List<WeekPeriod> = periodDaysCache.getOrPut(period) { getWeeks(period) }

    override fun getCalendar(): PlatformDate = now.startOfDay()

    /**
     * The preference is read on backgroundContext, and the month is built around the current now
     * rather than the start of the day.
     */
    override suspend fun loadCalendar(): MonthPeriod {
        val startDay = withContext(backgroundContext) {
            reportPreferences.monthStartDay
        }
        return MonthPeriod(now, startDay)
    }

    override suspend fun saveCalendar(date: PlatformDate) {
        // The key is a one-unit period from the given date; getWeeksInPeriod must be called with
        // an equal Period to find it.
        val period = Period(date, 1)
        val operations = cache.use {
            withContext(backgroundContext) {
                PlanCalendarInteractorFetchOperationsOperationsClosure1x1(it, period)(this)
            }
        }
        // A null fetch result leaves any earlier entry for this period untouched.
        if (operations != null) this.operationsCache[period] = operations
    }

    override fun countDaysInPeriod(period: Period): Int {
        val days = getPeriodDays(period)
        val nextWeek = period.shift(1)
        // Finds where the 7th week of the next period sits in this period's weeks. For example, if
        // that week equals this period's 6th week, the result is 5; if it is absent, the result is
        // -1. The next period must have at least 7 weeks, or the index throws.
        return days.indexOf(getPeriodDays(nextWeek)[6])
    }

    override fun countMonthsIn(period: MonthPeriod): Int {
        // Returns 0 until saveDays has loaded the counts; the period argument is not consulted.
        val reminderCounts = reminderCounts ?: return 0
        // The result is non-zero only when key -1 has entries. For example, {-1: {a, b}, 0: {c}}
        // gives 3, but {-1: {}, 0: {c}} gives 0.
        return if (reminderCounts[-1]?.isNotEmpty() == true)
            (reminderCounts[-1]?.size ?: 0) + (reminderCounts[0]?.size ?: 0)
        else 0
    }

    override fun getDaysInPeriod(period: Period): List<List<TransactionRowViewModel?>> {
        val periodDaysCache = getPeriodDays(period)
        // The calendar is built with an empty map and only into locals, so weeksCache is neither
        // read nor filled here.
        val weeksCache = buildCalendar(periodDaysCache, emptyMap(), period)
        val days = mutableListOf<List<TransactionRowViewModel?>>()
        periodDaysCache.forEach {
            // Throws if buildCalendar returns no entry for one of the period's weeks.
            days.add(weeksCache[it]!!)
        }
        return days
    }

    override suspend fun saveDays(periods: List<Period>): List<Period> {
        val needFetchOperations = mutableListOf<Period>()
        // Periods without a week list yet are first in the returned list.
        needFetchOperations.addAll(periods.filter { this.periodDaysCache[it] == null })
        this.periodDaysCache.putAll(needFetchOperations.map { it to getPeriodDays(it) }.toMap())
        val weeksByPeriod = periods.map { it to this.periodDaysCache[it]!! }.toMap()
        // Periods whose week lists are already known are added only if one of their weeks has no
        // rows yet. Subtracting the current list keeps them from being added twice.
        needFetchOperations.addAll(weeksByPeriod.filter { it.value.any { day -> this.weeksCache[day] == null } }.keys - needFetchOperations)
        val contextFactory = contextFactory
        val result = cache.use {
            withContext(backgroundContext) {
                // The fetch runs for all requested periods, not only for the ones reported as
                // needing it.
                PlanCalendarInteractorFetchCalendarClosure3x1(weeksByPeriod, this@PlanCalendarInteractor, it, contextFactory, periods)(this)
            }
        }
        // Results are merged, so weeks and periods not in this fetch keep their earlier entries.
        this.weeksCache.putAll(result.first)
        this.operationsCache.putAll(result.second)
        // Counts are built only once; later changes reach them through onEvent.
        if (reminderCounts != null) return needFetchOperations
        val today = today
        reminderCounts = withContext(backgroundContext) {
            fetchPlannedByDay(
                contextFactory.createContext(),
                today,
                MonthPeriod(now, reportPreferences.monthStartDay),
                lcmEnabled = reportPreferences.isForecastEnabled
            )
        }
        return needFetchOperations
    }

    override fun getMonthsInPeriod(period: Period): List<List<TransactionRowViewModel?>>? {
        // The return inside map leaves the whole function, so a single week without rows yields
        // null for the whole period instead of a partial list.
        return periodDaysCache[period]?.toList()?.map { weeksCache[it] ?: return null }
    }

    override fun countWeeksInPeriod(period: Period): Int {
        val days = getPeriodDays(period)
        // Same lookup as countDaysInPeriod, but against the previous period's 7th week.
        val nextWeek = period.shift(-1)
        return days.indexOf(getPeriodDays(nextWeek)[6])
    }

    override fun getWeeksInPeriod(period: Period): List<PlanCalendarCellItem>? {
        // Null until saveDays or saveCalendar has stored operations for an equal period.
        return operationsCache[period]?.map { it.toVO() }
    }

    override suspend fun onEvent(event: TimelineChange) {
        // Date changes, account changes and any change set that touches the user model all trigger
        // a full reset; other change sets are patched below.
        if (event is DateChange || event is AccountChangedEvent ||
            event is ChangeSet && event.all.any { it.model == Model.USER }
        ) {
            // Full reset: drop cached data and restart the isolated state
            if (event is DateChange) this.now = event.date
            weeksCache.clear()
            operationsCache.clear()
            reminderCounts = null
            // The old handler is fully disposed before the new one is created, so the two never
            // overlap.
            cache.dispose().join()
            cache = createIsolateStateAsyncHandler(IsolateState { PlanCalendarInteractorCache() })
            today = now.startOfDay()
            output?.onCalendarUpdated()
        } else if (event is ChangeSet) {
            val changeMap = event.toChangeMap()
            val markers = changeMap[Model.REMINDER_MARKER]
            // getValue throws when the marker map lacks UPDATE or INSERT, so both keys must be
            // present whenever markers exist.
            var transactions: Set<String> = if (markers != null)
                markers.getValue(ChangeType.UPDATE) + markers.getValue(ChangeType.INSERT)
            else emptySet()
            var deleted: Set<String> = markers?.getValue(ChangeType.DELETE) ?: emptySet()
            changeMap[Model.REMINDER]?.let {
                val deletedReminders = it[ChangeType.DELETE] ?: emptySet()
                val updatedReminders = it[ChangeType.UPDATE] ?: emptySet()
                // The closure reports reminder changes as a pair. The first set joins the deleted
                // ids and the second joins the changed ids.
                val changeResult = cache.use {
                    withContext(backgroundContext) {
                        PlanCalendarInteractorOnEventClosure4x1(it, deletedReminders, updatedReminders)(this)
                    }
                }
                transactions = transactions.toMutableSet().apply { addAll(changeResult.second) }.toSet()
                deleted = deleted.toMutableSet().apply { addAll(changeResult.first) }.toSet()
            }
            val contextFactory = contextFactory
            val now = now
            // Counts are only patched once they exist; while still null, the next saveDays
            // builds them in full.
            reminderCounts?.let {
                val today = today
                this.reminderCounts = withContext(backgroundContext) {
                    mergeDayOperations(it, deleted, transactions, contextFactory.createContext(), today, MonthPeriod(now, reportPreferences.monthStartDay), reportPreferences.isForecastEnabled)
                }
            }
            // This step runs on the caller's context inside use, not on backgroundContext.
            val batch = cache.use {
                PlanCalendarInteractorOnEventBatchClosure(this, AtomicReference(transactions), AtomicReference(deleted), changeMap)(it)
            }
            // The caches are dropped rather than patched, so the next saveDays fetches those weeks
            // again.
            if (batch.isChanged()) {
                weeksCache.clear()
                operationsCache.clear()
                output?.onCalendarUpdated()
            }
        }
    }
}
