/*
 * Combines Predicate objects under AND, OR or NOT and tests one object against all of them,
 * storing the children as a set so duplicates collapse.
 */
package ru.dalretra.mobile.domain.predicate

import predicate.Predicate

class CompoundPredicate(
    val type: Type,
    predicates: Collection<Predicate>
) : Predicate {

    enum class Type { AND, NOT, OR }

    val predicates: Set<Predicate>

    init {
        // Nested predicates of the same type, other than NOT, are flattened into this one
        this.predicates = if (type != Type.NOT && predicates.all { it is CompoundPredicate && it.type == type }) {
            predicates.flatMap { (it as CompoundPredicate).predicates }.toSet()
        } else predicates.toSet()
    }

    override fun matches(obj: Any): Boolean {
        return when (type) {
            Type.AND -> predicates.all { it.matches(obj) }
            // NOT holds only when no child matches, so an empty NOT matches everything, as an
            // empty AND does, while an empty OR matches nothing.
            Type.NOT -> predicates.none { it.matches(obj) }
            Type.OR -> predicates.any { it.matches(obj) }
        }
    }
}
