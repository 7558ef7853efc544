package ru.dalretra.mobile.domain.period

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.dalretra.mobile.platform.DateFactory

/** The budget and plan months when the user's month starts on a day other than the first. */
class MonthPeriodTest {
    private fun day(year: Int, month: Int, day: Int) = DateFactory.create(year, month - 1, day, 0)

    @Test
    fun aMonthFromTheStartDayRunsToTheDayBeforeItNextMonth() {
        val period = MonthPeriod(day(2025, 3, 10), 25)
        assertEquals(MonthPeriod(2025, 2, 25), period)
        assertEquals(day(2025, 2, 25), period.startDate)
        assertEquals(28, period.lengthInDays)
        assertEquals(MonthPeriod(2025, 3, 25), period.periodAt(day(2025, 3, 25)))
    }

    @Test
    fun aStartDayPastTheMonthsEndStartsOnTheFirstOfTheNext() {
        val february = MonthPeriod(2025, 2, 30)
        assertEquals(day(2025, 3, 1), february.startDate)
        assertEquals(29, february.lengthInDays)
        assertEquals(february, MonthPeriod(day(2025, 3, 29), 30))
    }

    @Test
    fun monthsShiftAcrossYearsAndCountCalendarMonths() {
        val january = MonthPeriod(2025, 1, 25)
        assertEquals(MonthPeriod(2024, 10, 25), january.shift(-3))
        assertEquals(MonthPeriod(2026, 1, 25), january.shift(12))
        assertEquals(-3, january.shift(-3).unitsSince(january))
    }
}
