package navigable

/**
 * Values keyed by ordered keys, read by floor and ceiling lookups and by key ranges.
 */
interface ChangeTimeline {
    fun floorEntry(key: Comparable<*>): MutableMap.MutableEntry<Comparable<*>, Any?>?

    fun ceilingEntry(key: Comparable<*>): MutableMap.MutableEntry<Comparable<*>, Any?>?

    operator fun get(key: Comparable<*>): Any?

    fun put(key: Comparable<*>, value: Any?): Any?

    operator fun set(key: Comparable<*>, value: Any?)

    fun getEntries(
        from: Comparable<*>?,
        fromInclusive: Boolean,
        to: Comparable<*>?,
        toInclusive: Boolean,
    ): List<MutableMap.MutableEntry<Comparable<*>, Any?>>
}
