/*
 * Same checks as BasePredicate, yet its distinct class means it never equals a ChangedPredicate
 * with identical fields.
 */
package ru.dalretra.mobile.domain.model.predicate

import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate

class ChangedStatePredicate(
    ids: Collection<*>? = null,
    excludedIds: Collection<*>? = null,
    changed: DateRange<PlatformDate> = DateRange()
) : BasePredicate(ids, excludedIds, changed)
