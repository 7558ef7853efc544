package range

/**
 * A half-open range [start, end) of comparable values; a null bound leaves that side open.
 */
data class DateRange<T : Comparable<T>>(val start: T? = null, val end: T? = null) {

    val isEmpty: Boolean
        get() = start != null && end != null && start >= end

    fun hasBounds(): Boolean = start != null || end != null

    operator fun contains(value: T?): Boolean {
        if (value == null) return !hasBounds()
        return (start == null || value >= start) && (end == null || value < end)
    }
}
