package prediction

/**
 * Identifies a payment within the clusters of one tag; ids stand in sets and as map keys.
 */
@JvmInline
value class ClusterId(val value: Int) {
    companion object {
        fun of(id: ClusterId): ClusterId = id
    }
}
