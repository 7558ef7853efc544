/*
 * Models week-long periods that start on a chosen weekday, optionally grouped into blocks of step
 * weeks. The date constructor snaps a date back to that weekday before handing it to Period. shift
 * and periodAt build new WeekPeriod values, and unitsSince counts whole blocks between start
 * dates.
 */
package ru.dalretra.mobile.domain.period

import kotlin.math.floor
import kotlin.math.max
import kotlin.math.round
import kotlinx.serialization.KSerializer
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.toDateBuilder

open class WeekPeriod : Period {
	companion object {
    // Moves the date back to the closest week start on the given day of week
    private fun startOfWeek(date: PlatformDate, dayOfWeek: Int): Triple<Int, Int, Int> {
      val builder = date.toDateBuilder()
      val offset = builder.get(DateBuilder.dayOfWeek) - dayOfWeek
      val shift = if (offset < 0) -offset - 7 else -offset
      if (shift != 0) {
        builder.add(DateBuilder.day, shift)
      }
      return builder.toTriple()
    }

    fun serializer(): KSerializer<WeekPeriod> {
      return WeekSerializer
    }
  }

  constructor(year: Int, month: Int, day: Int, step: Int) : super(year, month, day, step)

  @Suppress("SameParameterValue")
  constructor(
    date: PlatformDate,
    dayOfWeek: Int = DateBuilder.localCalendar.getFirstDayOfWeek(),
    step: Int = 0
	) : super(startOfWeek(date, dayOfWeek), step)


  /**
   * Rounding to whole days absorbs gaps of under half a day, and floor keeps negative spans
   * rounding down. For example, 14 days with step 2 gives 14 / 14 = 1.
   */
  override fun unitsSince(from: Period): Int {
    // 86400000 milliseconds per day
    return floor(round((startDate.timeMillis - from.startDate.timeMillis).toDouble() / 86400000) / (max(step, 1) * 7)).toInt()
  }

  override fun shift(count: Int) : Period {
    val builder = toDateBuilder()
    // A step of 0 or less moves by single weeks, like max(step, 1) in unitsSince.
    builder.add(DateBuilder.day, if (step > 0) count * step * 7 else count * 7)
    val (year, month, day) = builder.toTriple()
    return WeekPeriod(year, month, day, step)
  }

  override fun periodAt(date: PlatformDate): Period {
    // Keeps this period's start weekday and step, but the result starts in the week holding date,
    // not on a block boundary counted from this period.
    val dayOfWeek = toDateBuilder().get(DateBuilder.dayOfWeek)
    return WeekPeriod(date, dayOfWeek, step)
  }
}
