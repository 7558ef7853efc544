package ru.dalretra.android.support

import java.math.BigDecimal
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

/** The calculator of the amount field: what the user types while adding a transaction. */
class CalculatorTest {
    private fun eval(expression: String, locale: Locale = Locale.US) = Calculator.evaluate(expression, locale)

    @Test
    fun multiplicationBindsTighterAndDivisionFoldsLeftToRight() {
        assertEquals(BigDecimal("14"), eval("2 + 3*4"))
        assertEquals(BigDecimal("2.00"), eval("8/2/2"))
    }

    @Test
    fun readsTheLocaleSeparatorsAndTheUnicodeMinus() {
        assertEquals(0, BigDecimal("1999").compareTo(eval("1.000,5*2\u2212 2", Locale.GERMANY)))
    }

    @Test
    fun aBadExpressionOrDivisionByZeroGivesZero() {
        assertEquals(BigDecimal.ZERO, eval("5/0"))
        assertEquals(BigDecimal.ZERO, eval("abc"))
    }
}
