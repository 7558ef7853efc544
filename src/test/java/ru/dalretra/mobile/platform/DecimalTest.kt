package ru.dalretra.mobile.platform

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DecimalTest {
    @Test
    fun arithmeticKeeps34DigitsAndEqualityIgnoresScale() {
        assertEquals("0.3333333333333333333333333333333333", (Decimal(1) / Decimal(3)).toString())
        assertEquals(Decimal("2.0"), Decimal("2.00"))
        assertEquals(Decimal("2.0").hashCode(), Decimal("2.00").hashCode())
        assertEquals(Decimal("3.5"), Decimal("1.25") + Decimal("2.25"))
        assertEquals(Decimal("-1"), Decimal("1.25") - Decimal("2.25"))
        assertEquals(Decimal("2.5"), Decimal("1.25") * Decimal(2))
        assertEquals(Decimal("2.68"), Decimal("2.675").setScale(2, RoundingMode.HALF_UP))
        assertTrue(Decimal("-0.01").isNotZero() && !Decimal.zero.isNotZero())
    }

    @Test(expected = ArithmeticException::class)
    fun divisionByZeroThrows() {
        Decimal(1) / Decimal.ZERO
    }
}
