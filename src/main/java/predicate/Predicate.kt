package predicate

/**
 * A filter of model objects: [matches] tells whether an object passes it.
 */
interface Predicate {
    fun matches(obj: Any): Boolean
}
