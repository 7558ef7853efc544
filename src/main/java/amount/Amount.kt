/*
 * Pairs a Decimal sum with a currency instrument and turns it into display text. Every format path
 * ends in the platform format function imported as formatAmount. The companion format forwards to
 * the instance overload, which passes the instrument along or, when showCurrency is false, formats
 * the bare sum. getCurrencySymbol reuses the currency path and strips the number from the result.
 */
package amount

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.SignDisplay
import ru.dalretra.mobile.platform.format as formatAmount

@Serializable
@SerialName("ru.dalretra.mobile.domain.amount.Amount")
data class Amount<T : Currency2>(val sum: Decimal, val instrument: T) {

    companion object {
        /**
         * The defaults match the instance overload, so Amount.format(x) gives the same text as
         * x.format(SignDisplay.AUTO).
         */
        fun format(amount: Amount<*>, signDisplay: SignDisplay = SignDisplay.AUTO, locale: Locale2? = null, showCurrency: Boolean = true): String =
                amount.format(signDisplay = signDisplay, locale = locale, showCurrency = showCurrency)
    }

    /**
     * Only the sum changes sign; the instrument is kept.
     */
    fun negate(): Amount<T> = Amount(sum.negate(), instrument)

    /**
     * The number of decimal places of sum, as written: 12.30 has 2. The sign is in sign.
     */
    val scale: Int get() = sum.value.scale()

    val sign: Int get() = sum.signum()

    fun signum(): Int = sum.signum()

    /**
     * The same text, under the argument name that the timeline rows and screens pass.
     */
    fun format(signDisplay: SignDisplay, locale: Locale2? = null, showCurrency: Boolean = true): String =
            if (showCurrency) format(sign = signDisplay, locale = locale) else sum.formatAmount(sign = signDisplay, locale = locale)

    fun format(
            decimal: Decimal? = null,
            integer: Int? = null,
            sign: SignDisplay = SignDisplay.AUTO,
            locale: Locale2? = null
    ): String = sum.formatAmount(
            decimal = decimal,
            integer = integer,
            sign = sign,
            instrument = instrument,
            locale = locale
    )

    fun formatSample(
            sign: SignDisplay = SignDisplay.AUTO,
            locale: Locale2? = null
    ): String = sum.formatAmount(
            decimal = Decimal(10),
            sign = sign,
            instrument = instrument,
            locale = locale
    )

    /**
     * Formats with sign NEVER, then deletes digits, dots, commas, whitespace, no-break spaces and
     * left-to-right marks, so only what surrounds the number is returned.
     */
    fun getCurrencySymbol(locale: Locale2?): String =
            format(sign = SignDisplay.NEVER, locale = locale).replace("[\\d.,\\s\u00A0\u200e]".toRegex(), "")
}
