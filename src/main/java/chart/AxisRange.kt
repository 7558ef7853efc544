package chart

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

/**
 * Axis bounds widened to round numbers: the span from min to max is split into about maxTicks
 * steps of 1, 2, 5 or 10 times a power of ten, and the bounds are the multiples of that step
 * around min and max (0..937 with 5 ticks gives 0..1000).
 */
class AxisRange(minValue: Double, maxValue: Double, maxTicks: Double) {
    val step: Double = niceNumber(niceNumber(maxValue - minValue, false) / (maxTicks - 1), true)
    val min: Double = if (step > 0) floor(minValue / step) * step else minValue
    val max: Double = if (step > 0) ceil(maxValue / step) * step else maxValue

    private fun niceNumber(range: Double, round: Boolean): Double {
        if (range <= 0) return 0.0
        val exponent = floor(log10(range))
        val fraction = range / 10.0.pow(exponent)
        val nice = if (round) {
            when {
                fraction < 1.5 -> 1.0
                fraction < 3 -> 2.0
                fraction < 7 -> 5.0
                else -> 10.0
            }
        } else {
            when {
                fraction <= 1 -> 1.0
                fraction <= 2 -> 2.0
                fraction <= 5 -> 5.0
                else -> 10.0
            }
        }
        return nice * 10.0.pow(exponent)
    }
}
