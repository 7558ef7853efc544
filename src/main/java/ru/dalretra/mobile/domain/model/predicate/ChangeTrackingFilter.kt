/*
 * Filters managed objects by the id, excluded-id and change-date conditions of BasePredicate, and
 * can add a parent condition that only a User whose parent id is in the given collection can meet.
 */
package ru.dalretra.mobile.domain.model.predicate

import range.DateRange
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Предикат с условиями, определёнными для версионных сущностей.
 */
class ChangeTrackingFilter(
    ids: Collection<*>? = null,
    excludedIds: Collection<*>? = null,
    changed: DateRange<PlatformDate> = DateRange(),
    val parent: Collection<*>? = null
) : BasePredicate(ids, excludedIds, changed) {
    /**
     * With a non-null parent, an object that is not a User or has no parent yields a null id,
     * which passes only if the collection contains null.
     */
    override fun matchesObject(t: ManagedObject): Boolean =
        super.matchesObject(t) && (parent == null || (t as? User)?.parent?.id in parent)
}
