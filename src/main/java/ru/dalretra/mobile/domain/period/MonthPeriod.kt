/*
 * Models month-long periods anchored on a chosen day of the month, so each period starts on that
 * day and runs until the same day of the next month. Shifting moves by whole months and keeps the
 * anchor day and step. A date is mapped to the period containing it through startOfPeriod.
 * toDateBuilder turns a period back into its start date.
 */
package ru.dalretra.mobile.domain.period

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.toDateBuilder

@Serializable(with = MonthSerializer::class)
open class MonthPeriod : Period {

    constructor(
        year: Int,
        month: Int,
        day: Int = 1,
        step: Int = 0
    ) : super(year, month, day, step)

    constructor(date: PlatformDate, day: Int = 1, step: Int = 0)
            : super(date.startOfPeriod(day), step)

    /**
     * Counts calendar months between the two starts and ignores day and step: from 2023-11 to
     * 2024-02 gives 1*12 + (2-11) = 3.
     */
    override fun unitsSince(from: Period): Int
            = (year - from.year) * 12 + (month - from.month)

    /**
     * Works on a 0-based month so that floorDiv and mod also handle negative shifts: November
     * shifted by 3 gives it = 13, which is February of the next year, and January shifted by -1
     * gives it = -1, which is December of the previous year.
     */
    override fun shift(i: Int): MonthPeriod = (month - 1 + i).let {
        MonthPeriod(
            year + it.floorDiv(12),
            it.mod(12) + 1,
            day,
            step
        )
    }

    override fun periodAt(date: PlatformDate): MonthPeriod = MonthPeriod(date, day, step)

    override fun toDateBuilder(): DateBuilder {
        val p = daysInMonth(year, month)
        return DateBuilder.newInstance().apply {
            set(DateBuilder.year, year)
            // DateBuilder takes 0-based months. If the anchor day is past the month's end (31 in
            // April), the month index is set to month, meaning the next month, and day is set to
            // 1, so the period starts on May 1.
            when {
                day <= p -> {
                    set(DateBuilder.month, month - 1)
                    set(DateBuilder.day, day)
                }
                else -> {
                    set(DateBuilder.month, month)
                    set(DateBuilder.day, 1)
                }
            }
            set(DateBuilder.hour, 0)
            set(DateBuilder.minute, 0)
            set(DateBuilder.second, 0)
        }
    }

    companion object {
        private fun PlatformDate.startOfPeriod(day: Int): Triple<Int, Int, Int>
                = toDateBuilder().apply {
            // A date before the anchor day belongs to the period that began the month before: with
            // anchor 15, March 10 maps to February 15. toTriple then replaces the day with the
            // anchor.
            if (get(DateBuilder.day) < day) {
                add(DateBuilder.month, -1)
            }
        }.toTriple(day = day)

        /**
         * Takes a 1-based month and uses the Gregorian leap rule: 2000 gives 29 and 1900 gives 28.
         * Any month not listed, including out-of-range values, gets 30.
         */
        fun daysInMonth(year: Int, month: Int) = when (month) {
            // january
            1 -> 31
            // february
            2 -> if (year % 4 == 0 && ((year % 100 != 0) || year % 400 == 0)) 29 else 28
            // march
            3 -> 31
            // may
            5 -> 31
            // october
            10 -> 31
            // december
            12 -> 31
            // july
            7 -> 31
            // august
            8 -> 31
            else -> 30
        }
    }
}
