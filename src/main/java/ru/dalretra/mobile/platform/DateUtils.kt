package ru.dalretra.mobile.platform

import java.util.Date
import kotlin.math.roundToLong

/**
 * Calendar arithmetic on [PlatformDate] in the default time zone, as static calls and as extensions.
 */
object DateUtils {
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    fun addDays(date: PlatformDate, days: Int): PlatformDate =
        date.toDateBuilder().apply { add(DateBuilder.dayOfMonth, days) }.toDate()

    fun plusDays(date: PlatformDate, days: Int): PlatformDate = addDays(date, days)

    fun shift(date: PlatformDate, days: Int): PlatformDate = addDays(date, days)

    fun shiftDays(date: PlatformDate, days: Int): PlatformDate = addDays(date, days)

    fun startOfDay(date: PlatformDate): PlatformDate = date.toDateBuilder().apply {
        set(DateBuilder.hour, 0)
        set(DateBuilder.minute, 0)
        set(DateBuilder.second, 0)
    }.toDate()

    fun truncate(date: PlatformDate): PlatformDate = startOfDay(date)

    /**
     * Whole calendar days from [to] to [from]: positive when [from] is later. Rounding absorbs a
     * daylight saving hour.
     */
    fun daysBetween(from: PlatformDate, to: PlatformDate): Int =
        ((startOfDay(from).timeMillis - startOfDay(to).timeMillis).toDouble() / DAY_MILLIS).roundToLong().toInt()

    fun compare(first: PlatformDate, second: PlatformDate): Int = first.compareTo(second)

    /** Seconds since the epoch. */
    fun toTimestamp(date: PlatformDate): Long = date.timeMillis / 1000L

    fun toUnixSeconds(date: PlatformDate): Long = toTimestamp(date)

    fun timestamp(date: PlatformDate): Long = toTimestamp(date)

    fun toMillis(date: PlatformDate): Long = date.timeMillis

    fun toDate(date: PlatformDate): Date = date.date

    fun format(pattern: String, date: PlatformDate): String = DateFormatter(pattern).format(date)

    fun format(date: PlatformDate): String = format("yyyy-MM-dd", date)

    fun formatDate(date: PlatformDate): String = format(date)
}

fun PlatformDate.toDateBuilder(): DateBuilder = DateBuilder.newInstance().also { it.setDate(this) }

fun PlatformDate.toDate(): Date = date

fun PlatformDate.addDays(days: Int): PlatformDate = DateUtils.addDays(this, days)

fun PlatformDate.plusDays(days: Int): PlatformDate = DateUtils.addDays(this, days)

fun PlatformDate.startOfDay(): PlatformDate = DateUtils.startOfDay(this)

fun PlatformDate.daysBetween(other: PlatformDate): Int = DateUtils.daysBetween(this, other)

fun PlatformDate.toTimestamp(): Long = DateUtils.toTimestamp(this)

fun PlatformDate.format(pattern: String = "yyyy-MM-dd", locale: Locale2? = null): String =
    (if (locale == null) DateFormatter(pattern) else DateFormatter(pattern, locale)).format(this)

/** The day of the date, without its time: the same as [startOfDay]. */
fun PlatformDate.normalize(): PlatformDate = startOfDay()

/** Whole days from [other] to this date. */
fun PlatformDate.daysSince(other: PlatformDate): Int = DateUtils.daysBetween(this, other)

/** Date and time for logs, such as 2024-03-05 14:07:00. */
fun PlatformDate.formatDateTime(): String = format("yyyy-MM-dd HH:mm:ss")

/** The date as id text: its epoch milliseconds. */
fun PlatformDate.toIdString(): String = timeMillis.toString()
