/*
 * Filters Tag2 entities: the inherited base checks run first, then the tag title must equal one of
 * the configured names ignoring case, and an empty name set accepts every title. Equality and
 * hashing cover the base state plus the name set, so predicates built from the same names in any
 * order or with duplicates compare equal.
 */
package ru.dalretra.mobile.domain.model.predicate

import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.entity.Tag2
import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate

class NamePredicate2(
    ids: Collection<*>? = null,
    excludedIds: Collection<*>? = null,
    changed: DateRange<PlatformDate> = DateRange(),
    names: Collection<String>? = null
) : BasePredicate(ids, excludedIds, changed) {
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

    /**
     * Any ManagedObject that is not a Tag2 makes this cast throw ClassCastException instead of
     * returning false.
     */
    override fun matchesObject(t: ManagedObject) = matches(t as Tag2)

    fun matches(t: Tag2): Boolean {
        return when {
            !super.matchesObject(t) -> false
            // Names are compared case-insensitively
            names.isNotEmpty() && names.none { it.equals(t.title, true) } -> false
            else -> true
        }
    }
}

// Other names under which the code imports this predicate.
typealias TagFilter = NamePredicate2
typealias TagPredicate = NamePredicate2
