package unsigned

object UnsignedUtils {

    /**
     * Flipping the sign bit maps unsigned order onto signed order. -1 (0xFFFFFFFF) thus compares
     * greater than 1.
     */
    fun compareUInt(value: Int, another: Int): Int =
        (value xor Int.MIN_VALUE).compareTo(another xor Int.MIN_VALUE)

    fun compareULong(value: Long, another: Long): Int =
        (value xor Long.MIN_VALUE).compareTo(another xor Long.MIN_VALUE)

    /**
     * The top 53 bits convert exactly, and adding the low 11 bits rounds once. -1L gives about
     * 1.8446744073709552E19.
     */
    fun ulongToDouble(value: Long): Double =
        ((value ushr 11) * 2048.0) + (value and 0x7ff)

    fun toUnsignedString(value: Long): String = toUnsignedStringRadix(value, 10)

    fun toUnsignedStringRadix(value: Long, radix: Int): String {
        if (value >= 0L) {
            return value.toString(radix)
        }

        // The value is negative as a signed long: divide its halved unsigned form
        // by radix, then correct quotient and remainder by at most one step.
        val quotient = (value.ushr(1) / radix) shl 1
        // Remainder falls in 0 until 2*radix. For -1 in radix 10, quotient 1844674407370955160
        // leaves 15, corrected to quotient …161, digit 5.
        var remainder = value - quotient * radix

        if (remainder >= radix) {
            remainder -= radix
            return (quotient + 1L).toString(radix) + remainder.toString(radix)
        }

        return quotient.toString(radix) + remainder.toString(radix)
    }
}
