/*
 * Numeric, formatting and date helpers for the prediction code. They provide a 0.01 threshold for
 * sign and significance, population mean and standard deviation, a two-decimal amount formatter,
 * rounding to Decimal hundredths, summing maps by key and counting months between dates.
 */
package ru.dalretra.mobile.domain.interactor.prediction

import kotlin.math.pow
import prediction.PredictedOperation
import kotlin.math.roundToInt
import kotlin.math.sqrt
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.Decimal
import java.text.NumberFormat
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.toDateBuilder

/**
 * Values strictly inside ±0.01 count as zero, so 0.009 gives 0 and -0.01 gives -1.
 */
internal fun sign(x: Double): Int = when {
    x <= -0.01 -> -1
    x >= 0.01 -> 1
    else -> 0
}

internal fun Double.isSignificant(): Boolean = this >= 0.01 || this <= -0.01

internal fun Int.createLists(): Array<MutableList<PredictedOperation>> = Array(this) {
    ArrayList<PredictedOperation>()
}

internal fun Collection<Number>.mean(): Double =
    if (isEmpty()) 0.0
    else sumOf { it.toDouble() } / size

/**
 * An empty collection gives 0.0. The caller supplies the mean, and the squares are divided by
 * size, not size − 1, so [1, 3] with mean 2 gives 1.0.
 */
internal fun Collection<Number>.stdDev(mean: Number): Double =
    if (isEmpty()) 0.0
    else sqrt(sumOf { (it.toDouble() - mean.toDouble()).pow(2) } / size)

/**
 * Uses the default locale's format. Hyphens become U+2212 and ordinary spaces become no-break
 * spaces.
 */
internal fun formatAmount(amount: Double): String =
    NumberFormat.getNumberInstance()
        .apply {
            isGroupingUsed = true
            minimumFractionDigits = 2
            maximumFractionDigits = 2
        }
        .format(amount)
        .replace("-", "\u2212")       // minus sign instead of hyphen
        .replace(" ", "\u00A0")

/**
 * Rounds to whole hundredths before dividing, so 2.346 becomes 235 hundredths.
 */
internal fun Double.toDecimal(): Decimal = Decimal((this * 100).roundToInt()) / Decimal(100)

/**
 * Each value is cut to Int by toInt before summing, so 1.9 adds 1. A key missing from some maps is
 * summed over the maps that have it.
 */
internal fun <T, N : Number> Collection<Map<T, N>>.sumByKey(): Map<T, Int> =
    flatMap {
        it.entries
    }
        .groupBy {
            it.key
        }
        .mapValues {
            it.value.sumOf { it.value.toInt() }
        }

/**
 * Adds 1 when this date's day of month is at least fromDate's day.
 */
internal fun PlatformDate.monthsBetween(fromDate: PlatformDate): Int =
    MonthPeriod(this).unitsSince(MonthPeriod(fromDate)) +
        if (toDateBuilder().get(DateBuilder.day) >= fromDate.toDateBuilder().get(DateBuilder.day)) 1 else 0
