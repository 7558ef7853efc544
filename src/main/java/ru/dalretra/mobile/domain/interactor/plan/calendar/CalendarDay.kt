/*
 * Holds one calendar day: its date, the period it falls in, and its distinct plan types.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.PlatformDate

data class CalendarDay(
    val date: PlatformDate,
    val period: Period,
    val planTypes: List<PlannedOperationVO.PlanType>
)
