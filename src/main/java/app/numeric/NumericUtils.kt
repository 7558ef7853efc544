package app.numeric

import kotlin.math.ln

/** Numeric helpers of the classification models: amounts are compared on a log scale. */
object NumericUtils {
    fun normalizeDouble(value: Double): Double = ln(value)
}
