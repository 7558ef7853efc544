/*
 * Models whole calendar years starting at month 1, day 1, grouped into blocks of step years when
 * step exceeds 1; shift and periodAt return new YearPeriod values.
 */
package ru.dalretra.mobile.domain.period

import kotlinx.serialization.KSerializer
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.toDateBuilder

open class YearPeriod : Period {

  constructor(
    year: Int,
    step: Int
  ) : super(year, 1, 1, step)

	constructor(date: PlatformDate, step: Int = 0) : super(
		date.toDateBuilder().get(DateBuilder.year),
		1,
		1,
		step
	)

  override fun unitsSince(from: Period): Int {
    // Integer division truncates toward zero: a gap of 5 years with step 2 gives 2, and -3 gives
    // -1.
    val result = year - from.year
    return if (step > 1)
      result / step
    else
      result
  }

  override fun shift(count: Int): Period {
    return YearPeriod(year + if (step > 1) count * step else count, step)
  }

  override fun periodAt(date: PlatformDate): Period {
    if (step <= 1) return YearPeriod(date, step)
    val diff = date.toDateBuilder().get(DateBuilder.year) - year
    // Floor division finds the block holding date. For diff -3 with step 2, this gives -1, then -2
    // after the remainder check, so shift moves back 4 years.
    var blocks = diff / step
    if (diff < 0 && diff % step != 0) blocks -= 1
    return shift(blocks)
  }

  companion object{
    fun serializer(): KSerializer<YearPeriod> {
      return YearSerializer
    }
  }
}
