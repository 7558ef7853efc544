package ru.dalretra.mobile.domain.model.predicate

import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Предикат с условиями, определёнными для версионных сущностей.
 */
class ChangeTrackingFilter(
    ids: Collection<*>? = null,
    excludedIds: Collection<*>? = null,
    changed: DateRange<PlatformDate> = DateRange()
) : BasePredicate(ids, excludedIds, changed)
