package ru.dalretra.mobile.platform

data class DateRange(val from: PlatformDate, val to: PlatformDate) : ClosedRange<PlatformDate>, Iterable<PlatformDate> {
    override val start = from.startOfDay()
    val end = to.startOfDay()
    // The day of `to` itself is left out, whichever way the range runs.
    override val endInclusive =
        if (end >= start) PlatformDate(end.timeMillis - 1) else end.addDays(1)

    override operator fun iterator(): Iterator<PlatformDate> {
        // Date.compareTo gives -1, 0 or 1, so iteration moves one day at a time.
        return DateRangeIterator(start, endInclusive, end.compareTo(start))
    }

    /**
     * Passes the unrounded from and to.
     */
    fun toClosedRange(): ClosedRange<PlatformDate> {
        return from..to
    }
}
