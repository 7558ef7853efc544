package ru.dalretra.mobile.platform

import amount.Currency2
import java.text.DecimalFormat
import java.text.NumberFormat

fun Decimal.isNotZero(): Boolean = signum() != 0

fun Decimal.isPositive(): Boolean = signum() > 0

/** True when the number has no fractional part (a Decimal by its exact value). */
fun Number.isInteger(): Boolean =
    if (this is Decimal) value.signum() == 0 || value.stripTrailingZeros().scale() <= 0 else toDouble() % 1.0 == 0.0

/**
 * Formats the sum for display. [integer] is the number of fraction digits (two when null; then
 * zero decimals are dropped). Below [decimal] in magnitude, or with no [decimal], the fraction
 * digits are fixed; at or above it they are shown only when present. A minus is a real minus
 * sign, EXCEPT_ZERO marks positives with a plus, NEVER shows no sign; spaces are no-break spaces.
 */
fun Decimal.format(
    decimal: Decimal? = null,
    integer: Int? = null,
    sign: SignDisplay = SignDisplay.AUTO,
    instrument: Currency2? = null,
    locale: Locale2? = null
): String {
    val javaLocale = (locale ?: Locale2.current()).toJavaLocale()
    val code = instrument?.code.orEmpty()
    val numberFormat = if (instrument == null) NumberFormat.getNumberInstance(javaLocale) else NumberFormat.getCurrencyInstance(javaLocale)
    numberFormat.roundingMode = java.math.RoundingMode.HALF_UP
    if (instrument != null && numberFormat is DecimalFormat) {
        val currency = runCatching { java.util.Currency.getInstance(code) }.getOrNull()
        if (currency != null) numberFormat.currency = currency
        val symbol = when (code) {
            "AZN" -> "\u20bc"
            "KZT" -> "\u20b8"
            "RUB" -> "\u20bd"
            "UAH" -> "\u20b4"
            else -> currency?.getSymbol(javaLocale) ?: code
        }
        numberFormat.decimalFormatSymbols = numberFormat.decimalFormatSymbols.apply { currencySymbol = symbol }
    }
    val fractionDigits = integer ?: 2
    val rounded = setScale(0, RoundingMode.HALF_UP) == setScale(fractionDigits, RoundingMode.HALF_UP)
    if (decimal == null || decimal > abs()) {
        if (rounded && integer == null) {
            numberFormat.minimumFractionDigits = 0
        } else {
            numberFormat.maximumFractionDigits = fractionDigits
            numberFormat.minimumFractionDigits = fractionDigits
        }
    } else {
        numberFormat.maximumFractionDigits = fractionDigits
        numberFormat.minimumFractionDigits = if (rounded) 0 else fractionDigits
    }
    val text = if (sign == SignDisplay.EXCEPT_ZERO && signum() > 0) {
        numberFormat.format(negate().value).replace("\u200F", "").replace("\u200E", "").replace("-", "\u200E+")
    } else {
        numberFormat.format(value).replace("\u200F", "").replace("\u200E", "")
            .replace("-", if (sign != SignDisplay.NEVER) "\u200E\u2212" else "")
    }
    return text.replace(' ', '\u00A0').replace("\u202F", "\u00A0").replace(Regex("\u00A0+"), "\u00A0")
}
