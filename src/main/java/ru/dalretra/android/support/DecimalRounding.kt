/*
 * Rounds a BigDecimal up to a whole number, or in coarse mode to fewer significant digits; zero
 * and magnitudes at or below withMin come back unchanged.
 */
package ru.dalretra.android.support

import java.math.BigDecimal
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

fun BigDecimal.roundUp(withMin: Number, coarse: Boolean): BigDecimal {
    if (signum() == 0 || abs(toDouble()) <= withMin.toDouble()) {
        return this
    }

    if (coarse) {
        val absAmount = toDouble()
        val order = floor(log10(abs(absAmount)))
        when {
            // From 1000 up three significant digits stay (12345 gives factor 100, so 12400); from
            // 100 to 999 two stay (123.4 becomes 130); smaller values take the plain ceiling.
            order >= 3 -> {
                val factor = 10.0.pow(order - 2)
                return BigDecimal(ceil(absAmount / factor).times(factor))
            }
            order < 3 && order > 1 -> {
                val factor = 10.0.pow(order - 1)
                return BigDecimal(ceil(absAmount / factor).times(factor))
            }
        }
    }
    return BigDecimal(ceil(toDouble()))
}
