/*
 * Wraps a Short read as an unsigned 16-bit value. Ordering and toString mask it with 0xFFFF, so a
 * raw -1 sorts above 1 and prints 65535. Equality and hashCode use the raw bits.
 */
package unsigned

class UnsignedShort private constructor(val data: Short) :
    Comparable<UnsignedShort> {

    override inline fun compareTo(other: UnsignedShort): Int =
        (data.toInt() and 0xFFFF).compareTo(other.data.toInt() and 0xFFFF)

    companion object {
        fun of(s: Short): UnsignedShort = UnsignedShort(s)

        fun superEquals(self: Short, other: Any?): Boolean {
            if (other !is UnsignedShort) return false
            return self == other.data
        }

        fun super_hashCode(self: Short): Int = self.toInt()

        fun super_toString(self: Short): String = (self.toInt() and 0xFFFF).toString()
    }

    override fun equals(other: Any?): Boolean = superEquals(data, other)
    override fun hashCode(): Int = super_hashCode(data)
    override fun toString(): String = super_toString(data)
}
