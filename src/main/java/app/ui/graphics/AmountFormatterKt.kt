/*
 * Kotlin extension entry points that fill in defaults and delegate to the AmountFormatter
 * companion.
 */
package app.ui.graphics

import android.text.SpannableString
import amount.Amount
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.SignDisplay
import java.math.BigDecimal

fun Number.formatAmount(
    balance: Number? = null,
    fractionDigits: Int? = null,
    ignoreDecimalZeros: Boolean = true,
    sign: SignDisplay = SignDisplay.AUTO,
    currency: Any? = null,
): String {
    return AmountFormatter.formatAmount(this, balance, fractionDigits, ignoreDecimalZeros, sign, currency)
}

fun Number.toDecimal(): Decimal {
    return when (this) {
        is Decimal -> this
        is BigDecimal -> Decimal(this)
        is Int -> Decimal(this)
        else -> Decimal(this.toDouble())
    }
}

/**
 * Both span lists default to empty, which returns the plain formatted text.
 */
fun Amount<*>.formatSpannedAmount(
    balance: Decimal? = null,
    fractionDigits: Int? = null,
    sign: SignDisplay = SignDisplay.AUTO,
    mainPartSpans: List<Any> = emptyList(),
    insignificantPartSpans: List<Any> = emptyList(),
): SpannableString {
    return AmountFormatter.formatSpannedAmount(
        this,
        balance,
        fractionDigits,
        sign,
        mainPartSpans,
        insignificantPartSpans
    )
}
