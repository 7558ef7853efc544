/*
 * Wraps BigDecimal as a serializable Number. Add, subtract, multiply, divide and negate round to
 * DECIMAL128 (34 digits), the operators delegate to them, and each call returns a new instance.
 * Equality, hashing and ordering ignore scale, so 1.0 equals 1.00.
 */
package ru.dalretra.mobile.platform

import java.math.BigDecimal
import java.math.MathContext
import kotlinx.serialization.Serializable

@Serializable(with = DecimalSerializer::class)
class Decimal(val value: BigDecimal) : Number(), Comparable<Decimal> {

    constructor(string: String) : this(BigDecimal(string))

    constructor(i: Int) : this(BigDecimal(i))

    /**
     * BigDecimal(Double) keeps the exact binary value, so Decimal(0.1) is not exactly 0.1. The
     * String constructor keeps a literal exact.
     */
    constructor(d: Double) : this(BigDecimal(d))

    companion object {
        val ZERO = Decimal(0)

        val zero: Decimal get() = ZERO
    }

    /**
     * The hash is taken after rounding to 4 places, so equal values with different scales share
     * it. For example, 1.0 and 1.00 both become 1.0000.
     */
    private val mHashCode: Int = value.setScale(4, java.math.RoundingMode.HALF_UP).hashCode()

    fun multiply(decimal: Decimal): Decimal {
        return Decimal(value.multiply(decimal.value, MathContext.DECIMAL128))
    }

    fun divide(decimal: Decimal): Decimal {
        // With DECIMAL128, 1/3 gives 34 digits instead of throwing; dividing by zero still throws
        // ArithmeticException.
        return Decimal(value.divide(decimal.value, MathContext.DECIMAL128))
    }

    fun add(decimal: Decimal): Decimal {
        return Decimal(value.add(decimal.value, MathContext.DECIMAL128))
    }

    fun subtract(decimal: Decimal): Decimal {
        return Decimal(value.subtract(decimal.value, MathContext.DECIMAL128))
    }

    fun negate(): Decimal {
        return Decimal(value.negate(MathContext.DECIMAL128))
    }

    operator fun plus(decimal: Decimal) = add(decimal)

    operator fun minus(decimal: Decimal) = subtract(decimal)

    operator fun times(decimal: Decimal) = multiply(decimal)

    operator fun div(decimal: Decimal) = divide(decimal)

    fun signum() = value.signum()

    /**
     * A non-negative value returns the same instance instead of a copy.
     */
    fun abs(): Decimal {
        return if (signum() < 0) {
            Decimal(value.abs())
        } else {
            this
        }
    }

    /**
     * The when must cover every platform RoundingMode value. For example, 2.345 at scale 2 gives
     * 2.34 with HALF_EVEN and 2.35 with HALF_UP.
     */
    fun setScale(scale: Int, roundingMode: ru.dalretra.mobile.platform.RoundingMode): Decimal =
        Decimal(
            value.setScale(
                scale,
                when (roundingMode) {
                    RoundingMode.UP -> java.math.RoundingMode.UP
                    RoundingMode.DOWN -> java.math.RoundingMode.DOWN
                    RoundingMode.CEILING -> java.math.RoundingMode.CEILING
                    RoundingMode.FLOOR -> java.math.RoundingMode.FLOOR
                    RoundingMode.HALF_UP -> java.math.RoundingMode.HALF_UP
                    RoundingMode.HALF_DOWN -> java.math.RoundingMode.HALF_DOWN
                    RoundingMode.HALF_EVEN -> java.math.RoundingMode.HALF_EVEN
                }
            )
        )

    override fun toDouble(): Double = value.toDouble()

    /**
     * These conversions follow BigDecimal: the fraction is dropped (2.9 becomes 2), and too-large
     * values keep only their low-order bits.
     */
    override fun toLong(): Long = value.toLong()

    override fun toFloat(): Float = value.toFloat()

    override fun toInt(): Int = value.toInt()

    override fun toShort(): Short = value.toShort()

    override fun compareTo(other: Decimal): Int {
        return value.compareTo(other.value)
    }

    /**
     * Comparing with compareTo ignores scale. Any non-Decimal argument, including a BigDecimal,
     * gives false.
     */
    override fun equals(other: Any?): Boolean =
        if (other is Decimal) {
            value.compareTo(other.value) == 0
        } else {
            super.equals(other)
        }

    override fun hashCode(): Int = mHashCode

    override fun toByte(): Byte = value.toByte()

    /**
     * BigDecimal.toString can use exponent form, such as 1E+3.
     */
    override fun toString() = value.toString()
}
