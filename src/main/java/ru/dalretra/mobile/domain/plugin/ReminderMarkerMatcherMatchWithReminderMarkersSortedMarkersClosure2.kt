/*
 * Sort key that returns a ReminderMarker2's id, so that a comparator built from it orders markers
 * by id.
 */
package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.domain.model.entity.ReminderMarker2

internal object ReminderMarkerMatcherMatchWithReminderMarkersSortedMarkersClosure2 : (ReminderMarker2) -> Comparable<*> {
    override fun invoke(reminderMarker: ReminderMarker2): Comparable<*> = reminderMarker.id
}
