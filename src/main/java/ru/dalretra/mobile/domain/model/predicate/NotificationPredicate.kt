/*
 * Filters Notification entities by the inherited base checks plus two optional id sets. Each set
 * is stored as a set, so order and duplicates in the input do not change equality or hashing.
 */
package ru.dalretra.mobile.domain.model.predicate

import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.entity.Notification
import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate

class NotificationPredicate(
    ids: Collection<*>? = null,
    excludedIds: Collection<*>? = null,
    changed: DateRange<PlatformDate> = DateRange(),
    accountIds: Collection<*>? = null,
    userIds: Collection<*>? = null
) : BasePredicate(ids, excludedIds, changed) {
    val accountIds = accountIds?.toSet() ?: emptySet()
    val userIds = userIds?.toSet() ?: emptySet()

    override fun equals(other: Any?): Boolean {
        return when {
            other !is NotificationPredicate -> false
            !super.equals(other) -> false
            accountIds != other.accountIds -> false
            userIds != other.userIds -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        return listOf(super.hashCode(), accountIds.hashCode(), userIds.hashCode()).hashCode()
    }

    /**
     * Any ManagedObject that is not a Notification makes this cast throw ClassCastException.
     */
    override fun matchesObject(t: ManagedObject) = matches(t as Notification)

    fun matches(t: Notification): Boolean {
        return when {
            !super.matchesObject(t) -> false
            // An empty set skips its check. A non-empty accountIds must contain t.date, and a
            // non-empty userIds must contain t.shown, so with both sets empty only the base checks
            // decide.
            accountIds.isNotEmpty() && !accountIds.contains(t.date) -> false
            userIds.isEmpty() || userIds.contains(t.shown) -> true
            else -> false
        }
    }
}

// Other names under which the code imports this predicate.
typealias NotificationFilter = NotificationPredicate
