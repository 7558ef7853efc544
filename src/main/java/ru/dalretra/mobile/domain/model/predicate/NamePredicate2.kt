package ru.dalretra.mobile.domain.model.predicate

import ru.dalretra.mobile.domain.model.entity.Tag2
import range.DateRange

class NamePredicate2(
    ids: Collection<Any>? = null,
    excludedIds: Collection<Any>? = null,
    changed: DateRange = DateRange(),
    names: Collection<String>? = null
) : BasePredicate<Tag2>(ids, excludedIds, changed) {
    /**
     * Null and empty become the same empty set, so neither one filters by name.
     */
    val names = names?.toSet() ?: emptySet()

    override fun equals(other: Any?): Boolean {
        return when {
            other !is NamePredicate2 -> false
            !super.equals(other) -> false
            names != other.names -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        return listOf(super.hashCode(), names.hashCode()).hashCode()
    }

    override fun matches(t: Tag2): Boolean {
        return when {
            !super.matches(t) -> false
            // Names are compared case-insensitively
            names.isNotEmpty() && names.none { it.equals(t.title4, true) } -> false
            else -> true
        }
    }
}
