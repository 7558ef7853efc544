package ru.dalretra.mobile.domain.model.predicate

import predicate.Predicate
import ru.dalretra.mobile.domain.model.entity.MoneyObject

/**
 * Not based on BasePredicate, so it ignores ids and the changed range.
 */
class TagsPredicate(
    val tags: List<String>?
) : Predicate {

    override fun matches(obj: Any) = matchesMoneyObject(obj as MoneyObject)

    // Matches only when the object's tag ids equal the given list exactly
    fun matchesMoneyObject(t: MoneyObject): Boolean {
        // Both sides must be null/empty together and the ids must match in the same order; a null
        // list and an empty one count as the same.
        return (tags.isNullOrEmpty() == t.tag.isNullOrEmpty()) &&
            (tags.isNullOrEmpty() || tags == t.tag?.map { it.id })
    }

    override fun equals(other: Any?): Boolean {
        if (other !is TagsPredicate) return false
        return this === other ||
            tags == other.tags
    }

    override fun hashCode(): Int {
        return listOf(tags.hashCode()).hashCode()
    }
}
