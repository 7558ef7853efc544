package ru.dalretra.mobile.platform

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Calendar days and date ranges, in the default time zone of the device. */
class DateRangeTest {
    private fun day(year: Int, month: Int, day: Int, hour: Int = 0) = DateFactory.create(year, month - 1, day, hour)

    @Test
    fun calendarDayArithmetic() {
        val evening = day(2024, 2, 28, 21)
        assertEquals(day(2024, 2, 28), evening.startOfDay())
        assertEquals(day(2024, 3, 1, 21), evening.addDays(2))
        assertEquals(2, DateUtils.daysBetween(day(2024, 3, 1), evening))
        assertEquals(-2, evening.daysBetween(day(2024, 3, 1, 23)))
        assertEquals(day(2024, 3, 5), DateFactory.parse("2024-03-05T10:00"))
        assertEquals("05.03.2024", day(2024, 3, 5).format("dd.MM.yyyy"))
    }

    @Test
    fun aRangeWalksItsDaysWithoutTheLastOne() {
        assertEquals(listOf(day(2024, 2, 28), day(2024, 2, 29)), DateRange(day(2024, 2, 28, 15), day(2024, 3, 1, 9)).toList())
        assertEquals(listOf(day(2024, 3, 1), day(2024, 2, 29)), DateRange(day(2024, 3, 1), day(2024, 2, 28)).toList())
    }

    @Test
    fun aFilterRangeIsHalfOpenAndAnOpenSideAcceptsAll() {
        val march = range.DateRange(day(2024, 3, 1), day(2024, 4, 1))
        assertTrue(day(2024, 3, 1) in march)
        assertFalse(day(2024, 4, 1) in march)
        assertTrue(day(1999, 1, 1) in range.DateRange(end = day(2024, 4, 1)))
        assertTrue(range.DateRange<PlatformDate>().contains(null))
        assertTrue(range.DateRange(day(2024, 4, 1), day(2024, 3, 1)).isEmpty)
    }
}
