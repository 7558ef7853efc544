package ru.dalretra.mobile.presentation.presenter.plan.calendar

import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.PlatformDate

/**
 * What the plan calendar shows: the month's weeks, and the planned operations of the month or of
 * the selected day.
 */
data class PlanCalendarViewState(
    val period: Period,
    val title: String,
    val weekDayTitles: List<String>,
    val calendarData: List<Week>,
    val scrollUpFirstVisibleRowIndex: Int,
    val scrollDownFirstVisibleRowIndex: Int,
    val expiredOperationsCount: Int,
    val operationsTitle: String,
    val operations: List<PlannedOperationVO>?,
    val scrollDirection: ScrollDirection,
    val isDaySelected: Boolean,
    val placeholder: String?,
    val showCurrentPeriodLink: Boolean
) {
    data class Week(val days: List<Day>) {
        data class Day(
            val date: PlatformDate,
            val dayNumber: Int,
            val isActive: Boolean,
            val isToday: Boolean,
            val isSelected: Boolean,
            val operationTypes: List<PlannedOperationVO.PlanType>
        )
    }

    enum class ScrollDirection { UP, DOWN, NONE }
}
