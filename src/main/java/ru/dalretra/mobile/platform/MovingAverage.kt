package ru.dalretra.mobile.platform

/**
 * The sum of the values.
 */
fun sum(values: List<Decimal>): Double = values.sumOf { it.toDouble() }

/**
 * Exponential moving average over the values in order: it starts at the first value, and each
 * next value counts with weight alpha against the average so far. An empty list gives 0.0.
 */
fun exponentialMovingAverage(values: List<Decimal>, alpha: Double): Double {
    if (values.isEmpty()) return 0.0
    var average = values.first().toDouble()
    for (value in values.drop(1)) {
        average = alpha * value.toDouble() + (1 - alpha) * average
    }
    return average
}
