/*
 * Wraps removal of one notification as a no-argument function; each invoke calls
 * AccountUtils.removeNotification with the captured id and returns that call's Boolean result.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.data.model.ManagedObjectContext
import ru.dalretra.mobile.domain.service.transactions.notifications.TimelineNotificationMapper

class TimelineTransactionListServiceCloseNotificationRemovedClosure(
    private val context: ManagedObjectContext,
    private val notificationId: String,
    private val mapper: TimelineNotificationMapper
) : () -> Boolean {
    override fun invoke(): Boolean =
        AccountUtils.removeNotification(context, notificationId, mapper)
}
