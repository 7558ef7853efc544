package ru.dalretra.mobile.domain.model.predicate

import range.DateRange

/**
 * Adds no rules of its own; it filters by ids, excluded ids and changed date only.
 */
class ChangedPredicate(
    ids: Collection<String>? = null,
    excludedIds: Collection<String>? = null,
    changed: DateRange = DateRange()
) : BasePredicate(ids, excludedIds, changed)
