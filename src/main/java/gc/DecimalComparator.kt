package gc

import ru.dalretra.mobile.platform.Decimal

/**
 * Compares values of the model: sort keys of any Comparable type, and decimals.
 */
object DecimalComparator {
    /**
     * A value that is not Comparable with the first one compares as equal.
     */
    @Suppress("UNCHECKED_CAST")
    fun compare(value1: Comparable<*>, value2: Comparable<*>?): Int {
        if (value2 == null || value1.javaClass != value2.javaClass) return 0
        return (value1 as Comparable<Any>).compareTo(value2)
    }

    fun max(a: Decimal, b: Decimal): Decimal = if (a >= b) a else b

    fun min(a: Decimal, b: Decimal): Decimal = if (a <= b) a else b
}
