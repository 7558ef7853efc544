package unsigned

/**
 * Builds the pairs of the currency tables, as `a to b` does in Kotlin.
 */
object PairFactory {
    @JvmStatic
    fun <A, B> of(first: A, second: B): Pair<A, B> = Pair(first, second)
}
