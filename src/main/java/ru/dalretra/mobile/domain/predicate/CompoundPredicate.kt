package ru.dalretra.mobile.domain.predicate

import predicate.Predicate

class CompoundPredicate<T>(
    val type: Type,
    predicates: Collection<Predicate<T>>
) : Predicate<T> {

    enum class Type { AND, NOT, OR }

    val predicates: Set<Predicate<T>>

    /**
     * Nested compounds are merged only when every one of them has this type. One mixed entry keeps
     * them all nested. Duplicates collapse because the result is a set.
     */
    init {
        // Nested predicates of the same type are flattened into this one
        this.predicates = if (predicates.all { it is CompoundPredicate<T> && it.type == type }) {
            predicates.flatMap { (it as CompoundPredicate<T>).predicates }.toSet()
        } else predicates.toSet()
    }

    /**
     * With no predicates, AND and NOT match everything and OR matches nothing.
     */
    override fun matches(o: T): Boolean {
        return when (type) {
            Type.AND -> predicates.all { it.matches(o) }
            Type.NOT -> predicates.none { it.matches(o) }
            Type.OR -> predicates.any { it.matches(o) }
        }
    }
}
