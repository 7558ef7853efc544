package ru.dalretra.mobile.domain.period

import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.DateBuilder.fields
import ru.dalretra.mobile.platform.DateRange

fun Collection<Period>.spanOf(): DateRange? {
    // Empty input has no span, so null is returned.
    if (isEmpty()) return null
    var minDate = first().interval.start
    var maxDate = first().interval.end
    // The first element is visited again, which leaves the result unchanged.
    onEach {
        if (it.interval.start < minDate) minDate = it.interval.start
        if (it.interval.end > maxDate) maxDate = it.interval.end
    }
    return DateRange(minDate, maxDate)
}

fun DateBuilder.toTriple(year: Int? = null, month: Int? = null, day: Int? = null)
        = Triple(
    year ?: get(fields.year()),
    month ?: get(fields.month()) + 1,
    day ?: get(fields.day())
)
