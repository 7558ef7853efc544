/*
 * Decides whether a managed object passes an id whitelist, an id blacklist and a change-date
 * range. Subclasses in this package run matchesObject first and then add their own checks. They
 * extend equals and hashCode over the same three fields. The typealiases below give other names
 * for this same class.
 */
package ru.dalretra.mobile.domain.model.predicate

import predicate.Predicate
import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.domain.model.ManagedObject

open class BasePredicate(
    ids: Collection<*>? = null,
    excludedIds: Collection<*>? = null,
    val changed: DateRange<PlatformDate> = DateRange()
) : Predicate {

    /**
     * Null and empty both become an empty set, which means "any id". toSet also drops duplicates
     * and order, so equals compares contents only.
     */
    val ids = ids?.toSet() ?: emptySet()
    val excludedIds = excludedIds?.toSet() ?: emptySet()

    /**
     * Every input is cast to ManagedObject, so anything else throws ClassCastException instead of
     * returning false.
     */
    override fun matches(obj: Any) = matchesObject(obj as ManagedObject)

    open fun matchesObject(t: ManagedObject): Boolean {
        // Exclusion runs after inclusion, so an id listed in both sets is rejected.
        if (ids.isNotEmpty() && !ids.contains(t.id)) return false
        if (excludedIds.isNotEmpty() && excludedIds.contains(t.id)) return false
        // Objects without a change date are not filtered by the changed range
        (t.changed)?.let { changedDate ->
            if (changed.hasBounds() && !(changed.contains(changedDate))) return false
        }
        return true
    }

    override fun equals(other: Any?): Boolean {
        val that = other as? BasePredicate ?: return false
        // The exact-class check keeps a predicate from equaling an instance of a different
        // subclass with the same fields, and keeps equals symmetric.
        if (that.javaClass != javaClass) return false
        return ids == that.ids && excludedIds == that.excludedIds && changed == that.changed
    }

    override fun hashCode(): Int {
        // Hashes exactly the fields that equals compares, so equal predicates give equal hash
        // codes.
        return listOf(ids.hashCode(), excludedIds.hashCode(), changed.hashCode()).hashCode()
    }
}

// Other names under which the code imports this predicate.
typealias ConnectionFilter = BasePredicate
typealias ConnectionPredicate = BasePredicate
typealias UserFilter = BasePredicate
typealias UserPredicate = BasePredicate
