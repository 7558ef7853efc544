package amount

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.SignDisplay

/** Amounts as the screens show them, and the sums typed into the amount field. */
class AmountTest {
    private val rub = object : Currency2 {
        override val id = "1"
        override val code = "RUB"
        override val symbol = "\u20bd"
    }

    private fun amount(sum: String) = Amount(Decimal(sum), rub)

    @Test
    fun formatsWithGroupingSymbolAndRealMinus() {
        assertEquals("1\u00A0234,50\u00A0\u20bd", amount("1234.5").format(locale = Locale2.RU))
        assertEquals("\u200E\u22125\u00A0\u20bd", amount("-5").format(locale = Locale2.RU))
        assertEquals("\u200E+5\u00A0\u20bd", amount("5").format(sign = SignDisplay.EXCEPT_ZERO, locale = Locale2.RU))
        assertEquals("5\u00A0\u20bd", amount("-5").format(sign = SignDisplay.NEVER, locale = Locale2.RU))
    }

    @Test
    fun fractionDigitsFollowTheSumAndTheThreshold() {
        assertEquals("5,25", Decimal("5.25").let { Amount(it, rub).format(locale = Locale2.RU) }.substringBefore('\u00A0'))
        assertEquals("5", amount("5.004").format(locale = Locale2.RU).substringBefore('\u00A0'))
        assertEquals("5,00", amount("5").format(integer = 2, locale = Locale2.RU).substringBefore('\u00A0'))
        assertEquals("\u20bd", amount("12").getCurrencySymbol(Locale2.RU))
        assertEquals(amount("-12.30"), amount("12.3").negate())
    }

    @Test
    fun scaleIsTheCountOfDecimalPlacesWhateverTheSign() {
        assertEquals(2, amount("-12.30").scale)
        assertEquals(0, amount("5").scale)
    }

    @Test
    fun parsesTypedSumsWhateverTheSeparators() {
        assertEquals(Decimal("1234.56"), DecimalParser.parse("1.234,56"))
        assertEquals(Decimal("1234"), DecimalParser.parse("1,234"))
        assertEquals(Decimal("0.5"), DecimalParser.parse(",5"))
        assertEquals(Decimal("-12"), DecimalParser.parse("\u221212 \u20bd"))
        assertEquals(Decimal("12"), DecimalParser.parse("12-"))
        // An emptied field, or one with no digits at all, is no sum rather than zero.
        assertNull(DecimalParser.parse(""))
        assertNull(DecimalParser.parse("\u20bd"))
    }
}
