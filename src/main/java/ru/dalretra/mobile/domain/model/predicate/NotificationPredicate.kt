package ru.dalretra.mobile.domain.model.predicate

import ru.dalretra.mobile.domain.model.entity.Notification
import range.DateRange

class NotificationPredicate(
    ids: Collection<Any>? = null,
    excludedIds: Collection<Any>? = null,
    changed: DateRange = DateRange(),
    accountIds: Collection<Any>? = null,
    userIds: Collection<Any>? = null
) : BasePredicate<Notification>(ids, excludedIds, changed) {
    /**
     * Null and empty become the same empty set, which means no filter on this field.
     */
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

    override fun matches(t: Notification): Boolean {
        return when {
            !super.matches(t) -> false
            // A notification's date3 is tested against accountIds; an empty set skips the test.
            accountIds.isNotEmpty() && !accountIds.contains(t.date3) -> false
            // With no userIds every notification passes; otherwise shown2 must be in the set.
            userIds.isEmpty() || userIds.contains(t.shown2) -> true
            else -> false
        }
    }
}
