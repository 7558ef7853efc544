/*
 * Helpers used by the period classes: the overall date span of a set of periods, and conversion of
 * a DateBuilder into a (year, 1-based month, day) triple.
 */
package ru.dalretra.mobile.domain.period

import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.DateRange

/**
 * Returns null for an empty collection; otherwise the earliest interval start and the latest
 * interval end.
 */
fun Collection<Period>.spanOf(): DateRange? {
    if (isEmpty()) return null
    var minDate = first().interval.from
    var maxDate = first().interval.to
    onEach {
        if (it.interval.from < minDate) minDate = it.interval.from
        if (it.interval.to > maxDate) maxDate = it.interval.to
    }
    return DateRange(minDate, maxDate)
}

/**
 * Each non-null argument overrides that field; the month read from the builder is 0-based, hence +
 * 1.
 */
fun DateBuilder.toTriple(year: Int? = null, month: Int? = null, day: Int? = null)
        = Triple(
    year ?: get(DateBuilder.year),
    month ?: get(DateBuilder.month) + 1,
    day ?: get(DateBuilder.day)
)
