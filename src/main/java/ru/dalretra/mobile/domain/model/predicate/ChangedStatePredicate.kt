package ru.dalretra.mobile.domain.model.predicate

import range.DateRange

/**
 * Same filtering as ChangedPredicate; only the class differs, so the two never compare equal.
 */
class ChangedStatePredicate(
    ids: Collection<String>? = null,
    excludedIds: Collection<String>? = null,
    changed: DateRange = DateRange()
) : BasePredicate(ids, excludedIds, changed)
