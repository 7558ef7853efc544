package unsigned

/**
 * Collection of UnsignedShort values over a ShortArray, with get and set by index that write
 * through to the storage. Each member delegates to a companion super_ helper that takes the raw
 * array. of wraps the caller's array as it is, so later writes to either the array or the
 * collection show in both.
 */
class UnsignedShortArray private constructor(val storage: ShortArray) :
    Collection<UnsignedShort> {
    override val size: Int get() = super_size(storage)

    /**
     * Matches raw 16-bit patterns, the same bits UnsignedShort equality compares.
     */
    override fun contains(element: UnsignedShort): Boolean = contains(element.data)

    override fun containsAll(elements: Collection<UnsignedShort>): Boolean =
        super_containsAll(storage, elements)

    override fun equals(other: Any?): Boolean = super_equals(storage, other)

    override fun hashCode(): Int = super_hashCode(storage)

    override fun isEmpty(): Boolean = super_isEmpty(storage)

    override fun iterator(): Iterator<UnsignedShort> = super_iterator(storage)

    inline fun set(index: Int, element: UnsignedShort) =
        super_setElement(storage, index, element.data)

    inline fun get(index: Int): UnsignedShort = UnsignedShort.of(super_getElement(storage, index))
    inline fun contains(element: Short): Boolean = super_contains(storage, element)
    override fun toString() = super_toString(storage)

    companion object {
        // Returns a zero-filled ShortArray rather than an UnsignedShortArray; pass it to of to
        // wrap it.
        inline fun allocate(size: Int) = checkStorage(ShortArray(size))
        inline fun checkStorage(storage: ShortArray): ShortArray = storage
        fun of(s: ShortArray) = UnsignedShortArray(checkStorage(s))

        fun super_setElement(self: ShortArray, index: Int, element: Short) {
            self[index] = element
        }

        fun super_toString(self: ShortArray) = "UShortArray(storage=${self.contentToString()})"
        // An index outside 0 until size throws ArrayIndexOutOfBoundsException from the array
        // access.
        fun super_getElement(self: ShortArray, index: Int) = self[index]
        fun super_size(self: ShortArray) = self.size
        fun super_hashCode(self: ShortArray) = self.contentHashCode()
        fun super_isEmpty(self: ShortArray) = self.isEmpty()
        fun super_iterator(self: ShortArray): Iterator<UnsignedShort> =
            UnsignedShortArrayIterator(self)

        fun super_contains(self: ShortArray, element: Short) = self.contains(element)

        // Any element that is not an UnsignedShort makes the result false; an empty collection
        // gives true.
        fun super_containsAll(self: ShortArray, elements: Collection<*>): Boolean =
            elements.all { el ->
                (el is UnsignedShort) && (self.contains(el.data))
            }

        // Arrays are compared by reference here, not by content.
        fun super_equals(self: ShortArray, other: Any?): Boolean {
            if (other !is UnsignedShortArray) return false
            return self == other.storage
        }
    }

    private class UnsignedShortArrayIterator(private val array: ShortArray) :
        Iterator<UnsignedShort> {
        private var index = 0
        fun nextShort(): Short {
            val index = this.index
            // Once all size elements are read, hasNext is false and this throws
            // NoSuchElementException carrying the index.
            if (index >= array.size) throw NoSuchElementException(this.index.toString())
            this.index = index + 1
            return array[index]
        }

        override fun hasNext(): Boolean = this.index < array.size
        override fun next(): UnsignedShort = UnsignedShort.of(nextShort())
    }
}
