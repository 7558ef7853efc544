/*
 * Adds no fields or checks to BasePredicate, but its own class keeps it unequal to other predicate
 * types.
 */
package ru.dalretra.mobile.domain.model.predicate

import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate

class ChangedPredicate(
    ids: Collection<*>? = null,
    excludedIds: Collection<*>? = null,
    changed: DateRange<PlatformDate> = DateRange()
) : BasePredicate(ids, excludedIds, changed)
