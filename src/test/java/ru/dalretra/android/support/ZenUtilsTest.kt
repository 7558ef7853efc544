package ru.dalretra.android.support

import java.math.BigDecimal
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The value and SQL rules that the edit screens and the lists' queries rest on. */
class ZenUtilsTest {
    @Test
    fun sumsAreEqualByValueNotByScale() {
        assertTrue(ZenUtils.valuesEqual(BigDecimal("1.5"), BigDecimal("1.50")))
        assertFalse(ZenUtils.valuesEqual(BigDecimal("1.5"), BigDecimal("1.51")))
        assertTrue(ZenUtils.valuesEqual(null, null))
        assertFalse(ZenUtils.valuesEqual("a", null))
    }

    @Test
    fun sqlFragmentsQuoteValuesAndSkipMissingConditions() {
        assertEquals("('a', 'O''Brien')", ZenUtils.toSqlInList(listOf("a", "O'Brien")))
        assertEquals("(x = 1) AND (y = 2)", ZenUtils.joinConditions(true, "x = 1", null, "", "y = 2"))
        assertEquals("(x = 1) OR (y = 2)", ZenUtils.joinPredicates(false, "x = 1", "y = 2"))
        assertNull(ZenUtils.joinConditions(true, null))
    }

    @Test
    fun smallSumsAndRoundingFollowTheHundredth() {
        assertTrue(ZenUtils.isAtLeastOneHundredth(BigDecimal("-0.01")))
        assertFalse(ZenUtils.isAtLeastOneHundredth(BigDecimal("0.009")))
        assertEquals(0, BigDecimal("12300").compareTo(ZenUtils.roundToSignificantFigures(BigDecimal("12345.67"), 3)))
        assertEquals(0, BigDecimal("1.24").compareTo(ZenUtils.roundToSignificantFigures(BigDecimal("1.2351"), 3)))
    }

    @Test
    fun sumsAreReadAsTheDevicesLocaleWritesThem() {
        val device = Locale.getDefault()
        try {
            Locale.setDefault(Locale("ru", "RU"))
            assertEquals(0, BigDecimal("-1234.5").compareTo(ZenUtils.parseLocalizedDecimal("\u22121 234,5")))
            Locale.setDefault(Locale.US)
            assertEquals(0, BigDecimal("2500.75").compareTo(ZenUtils.parseLocalizedDecimal("2,500.75")))
        } finally {
            Locale.setDefault(device)
        }
        assertEquals(BigDecimal.ZERO, ZenUtils.parseLocalizedDecimal(" "))
    }
}
