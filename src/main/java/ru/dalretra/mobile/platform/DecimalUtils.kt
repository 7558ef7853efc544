package ru.dalretra.mobile.platform

import amount.Currency2

/**
 * Helpers over nullable decimals: "empty" is null or zero.
 */
object DecimalUtils {

    /**
     * Decimal.format with the fraction kept at [fractionDigits] (two when null) unless
     * [ignoreDecimalZeros] lets zero decimals drop.
     */
    @JvmStatic
    @JvmOverloads
    fun format(
        value: Decimal,
        balance: Decimal? = null,
        fractionDigits: Int? = null,
        ignoreDecimalZeros: Boolean = true,
        sign: SignDisplay = SignDisplay.AUTO,
        currency: Currency2? = null,
        locale: Locale2? = null
    ): String = value.format(balance, if (ignoreDecimalZeros) fractionDigits else fractionDigits ?: 2, sign, currency, locale)

    @JvmStatic
    fun isEmpty(value: Decimal?): Boolean = value == null || value.signum() == 0

    @JvmStatic
    fun isNotEmpty(value: Decimal?): Boolean = !isEmpty(value)

    @JvmStatic
    fun isNullOrZero(value: Decimal?): Boolean = isEmpty(value)

    @JvmStatic
    fun hasValue(value: Decimal?): Boolean = !isEmpty(value)
}

fun Decimal?.isNullOrZero(): Boolean = DecimalUtils.isNullOrZero(this)
