/*
 * Models a calendar period by its year, 1-based month, start day and step in days. The base class
 * covers day-based periods that are step days long, or one day when step is 0 or 1. Subclasses
 * override shift, periodAt, toDateBuilder and unitsSince. startDate, interval, lengthInDays and
 * toString are all derived from toDateBuilder and shift(1).
 */
package ru.dalretra.mobile.domain.period

import java.util.concurrent.atomic.AtomicReference
import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.DateRange
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.daysBetween
import ru.dalretra.mobile.platform.format
import ru.dalretra.mobile.platform.toDateBuilder

@Serializable(with = PeriodSerializer::class)
open class Period(
    val year: Int,
    val month: Int,
    val day: Int,
    val step: Int
) : Comparable<Period> {
    constructor(date: PlatformDate, step: Int = 0) : this(date.toDateBuilder().toTriple(), step)

    protected constructor(tuple: Triple<Int, Int, Int>, step: Int)
        : this(tuple.first, tuple.second, tuple.third, step)

    /**
     * Number of days from this start to the next period's start, so step 7 gives 7, and a monthly
     * period in February 2024 gives 29.
     */
    private val lengthInDaysLazy = lazy { shift(1).startDate.daysBetween(startDate) }
    val lengthInDays: Int
        get() = lengthInDaysLazy.value
    private val cachedStart = AtomicReference<PlatformDate?>(null)
    val startDate: PlatformDate
        get() = cachedStart.get() ?: toDateBuilder().toDate().also { cachedStart.compareAndSet(null, it) }
    val interval: DateRange
        get() = DateRange(startDate, shift(1).startDate)

    /**
     * Ordering ignores step and class, while equals checks both, so a result of 0 does not imply
     * equality.
     */
    override operator fun compareTo(other: Period): Int = when {
        other.year > year -> -1
        other.year < year -> 1
        other.month > month -> -1
        other.month < month -> 1
        other.day > day -> -1
        other.day < day -> 1
        else -> 0
    }

    fun containsDate(date: PlatformDate) = interval.contains(date)

    /**
     * Requires the same runtime class, so a MonthPeriod and a Period with identical fields are not
     * equal.
     */
    override fun equals(other: Any?): Boolean = other != null && other::class == this::class
            && other is Period
            && other.year == year
            && other.month == month
            && other.day == day
            && other.step == step

    /**
     * Rounds the millisecond gap to whole days, then for step > 1 floors it to steps: 10 days with
     * step 7 gives 1, and -3 days gives -1.
     */
    open fun unitsSince(from: Period): Int = Math.rint(
        (startDate.timeMillis - from.startDate.timeMillis).toDouble() / (1000 * 60 * 60 * 24)
    ).toInt().let { if (step > 1) Math.floor(it.toDouble() / step).toInt() else it }

    override fun hashCode() = year * 10000 + month * 100 + day

    open fun shift(i: Int): Period = toDateBuilder().apply {
        add(DateBuilder.day, if (step > 0) step * i else i)
    }.let { Period(it.toTriple(), step) }

    /**
     * Stepped periods stay on this period's grid: a date 10 days after the start with step 7 gives
     * shift(1). Otherwise the period begins on the date itself.
     */
    open fun periodAt(date: PlatformDate): Period = when {
        step > 1 -> {
            val origin = startDate
            val d = (date.timeMillis - origin.timeMillis).toDouble() / (1000 * 60 * 60 * 24)
            val r = Math.rint(d)
            val units = Math.floor(r / step).toInt()
            shift(units)
        }
        else -> Period(date, step)
    }

    /**
     * month - 1 converts to the builder's 0-based month, and zeroing the time fields puts
     * startDate at midnight.
     */
    open fun toDateBuilder(): DateBuilder = DateBuilder.newInstance().apply {
        set(DateBuilder.year, year)
        set(DateBuilder.month, month - 1)
        set(DateBuilder.day, day)
        set(DateBuilder.hour, 0)
        set(DateBuilder.minute, 0)
        set(DateBuilder.second, 0)
    }

    /**
     * Shows an inclusive end, the day before the next period starts.
     */
    override fun toString() = "${this::class.simpleName}(${startDate.format()} - ${shift(1).startDate.addDays(-1).format()})"

    companion object
}
