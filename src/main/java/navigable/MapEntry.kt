package navigable

/**
 * A key and value pair of a [ChangeTimeline].
 */
class MapEntry(override val key: Comparable<*>, override var value: Any?) : MutableMap.MutableEntry<Comparable<*>, Any?> {
    override fun setValue(newValue: Any?): Any? = value.also { value = newValue }
}
