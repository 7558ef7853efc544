package ru.dalretra.mobile.domain.model.predicate

import range.DateRange

/**
 * Предикат с условиями, определёнными для версионных сущностей.
 */
class ChangeTrackingFilter(
    ids: Collection<*>? = null,
    excludedIds: Collection<*>? = null,
    changed: DateRange = DateRange()
) : BasePredicate(ids, excludedIds, changed)
