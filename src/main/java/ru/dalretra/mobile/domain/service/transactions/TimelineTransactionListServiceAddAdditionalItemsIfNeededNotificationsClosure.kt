/*
 * Wraps a notifications load as a no-argument function, so the load runs only when invoked, using
 * the context, date and mapper captured at construction.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.data.model.ManagedObjectContext
import ru.dalretra.mobile.domain.service.transactions.model.TimelineOperation
import ru.dalretra.mobile.domain.service.transactions.notifications.TimelineNotificationMapper
import ru.dalretra.mobile.platform.PlatformDate as CalendarDay

class TimelineTransactionListServiceAddAdditionalItemsIfNeededNotificationsClosure(
    private val context: ManagedObjectContext,
    private val notificationsDate: CalendarDay,
    private val mapper: TimelineNotificationMapper
) : () -> List<TimelineOperation> {
    /**
     * Each call runs the loader again, and the loader's list is returned as is, without copying.
     */
    override fun invoke(): List<TimelineOperation> =
        NotificationsLoader.loadNotifications(context, notificationsDate, mapper)
}
