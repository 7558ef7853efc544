/*
 * Drives a month calendar of planned operations. It keeps a month offset from defaultPeriod, an
 * optional selected day and a scroll direction, and turns them into PlanCalendarViewState values
 * sent through a replaying shared flow. User actions change these fields, often emit a state built
 * at once from what the interactor already holds, and launch fetchData in lifecycleScope, which
 * covers the shown month and both neighbours and may emit again. onCreate or onCalendarUpdated
 * must assign the lateinit defaultPeriod before any state is built. Navigation goes to the router.
 */
package ru.dalretra.mobile.presentation.presenter.plan.calendar

import domain.plan.format.formatPeriodRange
import domain.plan.format.formatPeriodTitle
import domain.plan.format.localize as localizePlannedOperation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlanCalendarInteractor2
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlanCalendarListener
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.startOfDay
import ru.dalretra.mobile.platform.toDateBuilder as toCalendar
import ru.dalretra.mobile.platform.wrapSharedFlow
import ru.dalretra.mobile.presentation.LocalizedStrings

class PlanCalendarViewModel(
    private val locale: Locale2,
    private val resources: LocalizedStrings,
    private val lifecycleScope: CoroutineScope,
    private val interactor: PlanCalendarInteractor2,
    private val router: PlanCalendarView,
) : PlanCalendarListener {

    /**
     * Read from the interactor on every access rather than cached.
     */
    private val today: PlatformDate get() = interactor.calendar
    /**
     * Only read by onCreate, so the first month shown is defaultPeriod itself.
     */
    private var initialIndex: Int = 0
    lateinit var defaultPeriod: MonthPeriod

    /**
     * Months counted from defaultPeriod, e.g. 2 means defaultPeriod.shift(2); previousOffset and
     * nextOffset always stay at one less and one more, set together by updateOffset.
     */
    private var monthOffset = 0
    private var previousOffset = 0
    private var nextOffset = 0
    private var selectedDay: PlatformDate? = null
    /**
     * replay = 1 keeps the last state for new collectors and for state.value; the extra buffer
     * lets tryEmit from plain click handlers succeed while collectors lag.
     */
    private val stateEvents = MutableSharedFlow<PlanCalendarViewState>(replay = 1, extraBufferCapacity = 10)
    private val stateLazy = lazy { stateEvents.wrapSharedFlow() }
    val state: StateFlow<PlanCalendarViewState> by stateLazy
    private var scrollDirection: PlanCalendarViewState.ScrollDirection = PlanCalendarViewState.ScrollDirection.NONE

    // Loads plans for the shown month and its neighbours, then emits a new state if requested.
    private suspend fun fetchData(refetch: Boolean) {
        // Offsets e.g. 2 give periods for shifts 1, 2 and 3.
        val planned = interactor.saveDays(listOf(previousOffset, monthOffset, nextOffset).map { defaultPeriod.shift(it) })
        val selectedDay = selectedDay
        // With a selected day, notify whenever refetch is set; otherwise only when the shown month
        // is among the returned periods.
        val needNotify =
            if (selectedDay != null) {
                interactor.saveCalendar(selectedDay)
                refetch
            } else {
                refetch && defaultPeriod.shift(monthOffset) in planned
            }
        if (needNotify) {
            stateEvents.tryEmit(buildState())
        }
    }

    /**
     * Reads the interactor without suspending, so click handlers can call it directly.
     */
    private fun buildState(): PlanCalendarViewState {
        val monthPeriod = defaultPeriod.shift(monthOffset) as MonthPeriod

        // Falls back to getDaysInPeriod when getMonthsInPeriod returns null.
        val weeks = interactor.getMonthsInPeriod(monthPeriod)
            ?: interactor.getDaysInPeriod(monthPeriod)
        val days = weeks.map {
            PlanCalendarViewState.Week(it.map {
                // isActive is true only for days whose period equals the shown month; isSelected
                // uses exact date equality, unlike the start-of-day check in onDaySelected.
                PlanCalendarViewState.Week.Day(
                    date = it.date,
                    dayNumber = it.date.toCalendar().get(DateBuilder.dayOfMonth),
                    isActive = it.period == monthPeriod,
                    isToday = it.date == today,
                    isSelected = it.date == selectedDay,
                    operationTypes = it.planTypes
                )
            })
        }

        // A selected day narrows the operation list to Period(day, 1); otherwise it covers the
        // whole month.
        val period = selectedDay?.let { Period(it, 1) } ?: monthPeriod
        val operations = interactor.getWeeksInPeriod(period)?.map {
            it.localizePlannedOperation(resources, today, locale)
        }

        // True when the list period differs from the month, as with a selected day.
        val isOnePeriod = period != monthPeriod
        // Only on the default month with no day selected; the expired count is fetched just then,
        // else 0.
        val isBackToCurrentPeriodVisible = monthOffset == 0 && !isOnePeriod
        // E.g. monthOffset 1 with no selection shows a month other than defaultPeriod, so the link
        // is shown.
        val isLoadAnalyticsEnabled = !isOnePeriod && monthPeriod != defaultPeriod

        return PlanCalendarViewState(
            period = monthPeriod,
            title = formatPeriodRange(monthPeriod, locale, today),
            weekDayTitles = getDaysOfWeek(locale),
            calendarData = days,

            scrollUpFirstVisibleRowIndex = interactor.countWeeksInPeriod(monthPeriod),
            scrollDownFirstVisibleRowIndex = interactor.countDaysInPeriod(monthPeriod),
            expiredOperationsCount = if (isBackToCurrentPeriodVisible) interactor.countMonthsIn(monthPeriod) else 0,

            operationsTitle = formatPeriodTitle(period, locale, resources, today),
            operations = operations,
            scrollDirection = scrollDirection,
            isDaySelected = isOnePeriod,
            placeholder = operations.getOperationsPlaceholder(isOnePeriod),
            showCurrentPeriodLink = isLoadAnalyticsEnabled
        )
    }

    /**
     * A null list yields no placeholder; only a non-null empty list gets the day or period text.
     */
    private fun Collection<*>?.getOperationsPlaceholder(isOnePeriod: Boolean): String? {
        return if (this != null && isEmpty()) {
            when (isOnePeriod) {
                true -> resources.getString("planCalendar_operationsPlaceholderDay")
                else -> resources.getString("planCalendar_operationsPlaceholderPeriod")
            }
        } else {
            null
        }
    }

    /**
     * Compares the selected day's month offset with the shown one, e.g. a day one month after
     * defaultPeriod while monthOffset is 0 gives 1 > 0, so DOWN.
     */
    private fun computeScrollDirection(): PlanCalendarViewState.ScrollDirection {
        val currentDay = selectedDay ?: return PlanCalendarViewState.ScrollDirection.NONE
        val dayOffset = (defaultPeriod.periodAt(currentDay) as MonthPeriod).unitsSince(defaultPeriod)
        return when {
            dayOffset < monthOffset -> PlanCalendarViewState.ScrollDirection.UP
            dayOffset > monthOffset -> PlanCalendarViewState.ScrollDirection.DOWN
            else -> PlanCalendarViewState.ScrollDirection.NONE
        }
    }

    private fun updateOffset(offset: Int) {
        monthOffset = offset
        previousOffset = offset - 1
        nextOffset = offset + 1
    }

    /**
     * Reloads defaultPeriod but keeps offset and selection, then refetches and emits.
     */
    override fun onCalendarUpdated() {
        lifecycleScope.launch {
            defaultPeriod = interactor.loadCalendar() as MonthPeriod
            fetchData(true)
        }
    }

    /**
     * Without a selected day: tomorrow on the default month, else the first date of the shown
     * month.
     */
    fun onAddOperationClicked() {
        val day = selectedDay ?: when {
            monthOffset == 0 -> today.addDays(1)
            else -> (defaultPeriod.shift(monthOffset) as MonthPeriod).startDate
        }
        router.showTransactions(day, MoneyObject.Type.OUTCOME)
    }

    /**
     * Emits at once from current interactor data and again once the launched fetch ends.
     */
    fun onBackToCurrentPeriodClicked() {
        updateOffset(0)
        selectedDay = null
        scrollDirection = PlanCalendarViewState.ScrollDirection.NONE
        lifecycleScope.launch { fetchData(true) }
        stateEvents.tryEmit(buildState())
    }

    /**
     * While a DOWN scroll toward a selected day is pending, this scroll is the view catching up:
     * the direction is recomputed and turns NONE on reaching the day's month, and the selection
     * survives; any other scroll clears the selection.
     */
    fun onCalendarScrolledDown() {
        updateOffset(monthOffset + 1)
        if (selectedDay != null && scrollDirection == PlanCalendarViewState.ScrollDirection.DOWN) {
            scrollDirection = computeScrollDirection()
            lifecycleScope.launch { fetchData(true) }
        } else {
            selectedDay = null
            lifecycleScope.launch { fetchData(true) }
            stateEvents.tryEmit(buildState())
        }
    }

    /**
     * Mirror of onCalendarScrolledDown for the UP direction.
     */
    fun onCalendarScrolledUp() {
        updateOffset(monthOffset - 1)

        if (selectedDay != null && scrollDirection == PlanCalendarViewState.ScrollDirection.UP) {
            scrollDirection = computeScrollDirection()
            lifecycleScope.launch { fetchData(true) }
        } else {
            selectedDay = null
            lifecycleScope.launch { fetchData(true) }
            stateEvents.tryEmit(buildState())
        }
    }

    fun clearSelectedDay() {
        selectedDay = null
        stateEvents.tryEmit(buildState())
    }

    /**
     * defaultPeriod must be assigned before updateOffset and buildState; the first emit shows
     * cached data and fetchData then emits again.
     */
    fun onCreate() {
        lifecycleScope.launch {
            defaultPeriod = interactor.loadCalendar() as MonthPeriod
            updateOffset(initialIndex)
            selectedDay = null
            stateEvents.tryEmit(buildState())
            fetchData(true)
        }
    }

    fun onDaySelected(day: PlatformDate) {
        // Compared at start of day, so tapping the selected day at any time toggles it off; with
        // no selection the comparison is null, not 0.
        val isSelected = selectedDay?.let { day.startOfDay().compareTo(it.startOfDay()) } == 0

        if (isSelected) {
            clearSelectedDay()
        } else {
            selectedDay = day
            scrollDirection = computeScrollDirection()

            // When the day lies in the shown month, fetch and emit. Otherwise the last state is
            // re-sent with only the new direction so the view scrolls; fetchData(false) stores the
            // day without emitting, and the scroll callback builds the state.
            if (scrollDirection == PlanCalendarViewState.ScrollDirection.NONE) {
                lifecycleScope.launch { fetchData(true) }
            } else {
                stateEvents.tryEmit(state.value.copy(scrollDirection = scrollDirection))
                lifecycleScope.launch { fetchData(false) }
            }
        }
    }

    /**
     * The same id routes to an account for predictions and to a category otherwise.
     */
    fun onOperationClicked(operation: PlannedOperationVO) {
        if (operation.isPrediction) {
            router.openAccount(operation.id)
        } else {
            router.openCategory(operation.id)
        }
    }
}
