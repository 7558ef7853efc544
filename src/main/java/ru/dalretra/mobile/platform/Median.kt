package ru.dalretra.mobile.platform

/**
 * The middle value of the sorted numbers; the mean of the two middle ones for an even count, 0 for none.
 */
fun List<Double>.median(): Double {
    if (isEmpty()) return 0.0
    val sorted = sorted()
    val middle = sorted.size / 2
    return if (sorted.size % 2 == 1) sorted[middle] else (sorted[middle - 1] + sorted[middle]) / 2
}
