package ru.dalretra.android.support

import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/** The day, week and month rules that the budget, calendar and reminder screens count with. */
class DateHelperTest {
    private val zone = TimeZone.getDefault()

    @Before
    fun berlinWithSummerTime() = TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))

    @After
    fun restore() = TimeZone.setDefault(zone)

    private fun date(year: Int, month: Int, day: Int, hour: Int = 0): Date =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, 0) }.time

    @Test
    fun daysAreCalendarDaysEvenAcrossASummerTimeChange() {
        assertEquals(1L, DateHelper.daysBetween(date(2024, 3, 30, 23), date(2024, 3, 31, 1)))
        assertEquals(7L, DateHelper.daysBetween(date(2024, 3, 27), date(2024, 4, 3)))
        assertEquals(-1L, DateHelper.daysBetween(date(2024, 4, 3), date(2024, 4, 2, 23)))
        assertEquals(0, DateHelper.compareDays(date(2024, 4, 3, 1), date(2024, 4, 3, 22)))
        assertEquals(1, DateHelper.compareDays(date(2024, 4, 4), date(2024, 4, 3, 22)))
    }

    @Test
    fun weeksStartOnMondayAndMonthsEndOnTheirLastDay() {
        assertEquals(date(2024, 4, 1), DateHelper.getWeekStart(date(2024, 4, 7, 15)))
        assertEquals(6, DateHelper.getWeekdayIndex(date(2024, 4, 7)))
        assertEquals(date(2024, 2, 29), DateHelper.getMonthEnd(date(2024, 2, 10)))
        assertEquals(date(2024, 3, 1), DateHelper.getMonthStartAfter(date(2024, 2, 29, 12), 1))
    }

    @Test
    fun periodsStepByTheirIntervalAndADayWithoutOne() {
        assertEquals(date(2024, 2, 29), DateHelper.addPeriod(date(2024, 1, 31), "month", 1))
        assertEquals(date(2024, 1, 22), DateHelper.addPeriod(date(2024, 1, 1), "week", 3))
        assertEquals(date(2024, 1, 3), DateHelper.addPeriod(date(2024, 1, 1), null, 2))
        assertEquals("month", DateHelper.normalizePeriod(" Months "))
    }
}
