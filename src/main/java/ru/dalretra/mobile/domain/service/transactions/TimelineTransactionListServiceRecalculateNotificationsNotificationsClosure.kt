/*
 * Defers recomputing the notifications for the captured date: each invoke calls
 * NotificationsLoader.loadNotifications with the captured context and mapper.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.data.model.ManagedObjectContext
import ru.dalretra.mobile.domain.service.transactions.model.TimelineOperation
import ru.dalretra.mobile.domain.service.transactions.notifications.TimelineNotificationMapper
import ru.dalretra.mobile.platform.PlatformDate as CalendarDay

class TimelineTransactionListServiceRecalculateNotificationsNotificationsClosure(
    private val context: ManagedObjectContext,
    private val notificationsDate: CalendarDay,
    private val mapper: TimelineNotificationMapper
) : () -> List<TimelineOperation> {
    /**
     * Unlike the add-additional-items notifications closure, this one copies the loader's list
     * into a new mutable list before returning it.
     */
    override fun invoke(): List<TimelineOperation> =
        NotificationsLoader.loadNotifications(context, notificationsDate, mapper).toMutableList()
}
