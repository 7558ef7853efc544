package ru.dalretra.mobile.platform

/**
 * Whether the value is a number. Decimal holds a BigDecimal, which has no NaN or infinity (an
 * impossible operation throws instead), so every Decimal is valid.
 */
val Decimal.isValid: Boolean get() = true
