/*
 * Turns numbers and amounts into localized text through DecimalUtils and Amount.format, always
 * with ZenUtils' platform locale. formatAmount accepts any Number and a loosely typed currency.
 * formatSpannedAmount formats an amount, finds its whole-number piece inside the result and styles
 * that piece and the text around it with separate span lists. Kotlin callers reach both through
 * the extension functions in AmountFormatterKt.
 */
package app.ui.graphics

import android.text.Spannable
import android.text.SpannableString
import android.text.style.CharacterStyle
import model.InstrumentModel as CurrencyModels
import amount.Amount
import amount.Currency2
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Instrument
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.DecimalUtils
import ru.dalretra.mobile.platform.SignDisplay
import ru.dalretra.mobile.platform.format

abstract class AmountFormatter {

    /**
     * Named companion whose members are the only entry points; the class itself has no instance
     * members.
     */
    companion object Formatter {

        /**
         * JvmStatic lets Java callers write AmountFormatter.formatAmount without going through the
         * companion.
         */
        @JvmStatic
        fun formatAmount(
            number: Number,
            balance: Number?,
            fractionDigits: Int?,
            ignoreDecimalZeroes: Boolean,
            sign: SignDisplay,
            currency: Any?
        ): String {
            // The currency argument is untyped: a Currency2 passes through, an Instrument is
            // rebuilt as a currency model from its lid, short title and symbol, and anything else,
            // null included, formats with no currency.
            return DecimalUtils.format(number.toDecimal(),
                balance = balance?.toDecimal(),
                fractionDigits = fractionDigits,
                ignoreDecimalZeros = ignoreDecimalZeroes,
                sign = sign,
                currency = when (currency) {
                    is Currency2 -> currency
                    is Instrument -> CurrencyModels.Currency(currency.lid.toString(), currency.shortTitle, currency.symbol)
                    else -> null
                },
                locale = ZenUtils.getPlatformLocale()
            )
        }

        /**
         * Returns the full formatted text; spans are added only when the whole-number piece can be
         * found, otherwise the text comes back plain.
         */
        fun formatSpannedAmount(
            amount: Amount<*>,
            balance: Decimal?,
            fractionDigits: Int?,
            sign: SignDisplay,
            mainPartSpans: List<Any>,
            insignificantPartSpans: List<Any>
        ): SpannableString {
            val result = amount.format(balance, fractionDigits, sign, ZenUtils.getPlatformLocale())
            return SpannableString(result).apply {
                // With both span lists empty the index search is skipped entirely.
                if (mainPartSpans.isNotEmpty() || insignificantPartSpans.isNotEmpty()) {
                    // Locate the whole-number part: first with the requested sign, then unsigned,
                    // then the same for the value truncated to an integer
                    var significantPart = amount.sum.format(
                        integer = 0,
                        sign = sign,
                        locale = ZenUtils.getPlatformLocale()
                    )
                    var significantStartIndex = result.indexOf(significantPart)
                    if (significantStartIndex < 0) {
                        significantPart = amount.sum.format(
                            integer = 0,
                            sign = SignDisplay.NEVER,
                            locale = ZenUtils.getPlatformLocale()
                        )
                        significantStartIndex = result.indexOf(significantPart)
                    }
                    if (significantStartIndex < 0) {
                        // toInt drops the fraction, so a sum of 12.75 is searched for as 12.
                        val integralPart = Decimal(amount.sum.value.toInt())
                        significantPart = integralPart.format(
                            integer = 0,
                            sign = sign,
                            locale = ZenUtils.getPlatformLocale()
                        )
                        significantStartIndex = result.indexOf(significantPart)
                        if (significantStartIndex < 0) {
                            significantPart = integralPart.format(
                                integer = 0,
                                sign = SignDisplay.NEVER,
                                locale = ZenUtils.getPlatformLocale()
                            )
                            significantStartIndex = result.indexOf(significantPart)
                        }
                    }
                    // None of the four variants occurs in the text, so no spans are set.
                    if (significantStartIndex < 0) return@apply
                    // For example, a 2-character piece found at index 1 of a 6-character result
                    // gives main spans over 1..3 and insignificant spans over 0..1 and 3..6.
                    val significantEndIndex = significantStartIndex + significantPart.length
                    // Spannable keeps one range per object, so a character style is wrapped in a
                    // new object for the leading range; other span types keep only the tail range.
                    insignificantPartSpans.forEach { span ->
                        val headSpan = if (span is CharacterStyle) CharacterStyle.wrap(span) else span
                        setSpan(headSpan, 0, significantStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        setSpan(span, significantEndIndex, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    // Main spans are set after the insignificant ones and cover only the located
                    // piece.
                    mainPartSpans.forEach { span ->
                        setSpan(
                            span,
                            significantStartIndex,
                            significantEndIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
        }
    }
}
