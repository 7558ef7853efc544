/*
 * Wraps removal of one banner as a no-argument function: invoking passes the captured banner id to
 * AccountUtils.removeNotification and returns its Boolean result.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.data.model.ManagedObjectContext
import ru.dalretra.mobile.domain.service.transactions.notifications.TimelineNotificationMapper

class TimelineTransactionListServiceCloseBannerRemovedClosure(
    private val context: ManagedObjectContext,
    private val bannerId: String,
    private val mapper: TimelineNotificationMapper
) : () -> Boolean {
    override fun invoke(): Boolean =
        AccountUtils.removeNotification(context, bannerId, mapper)
}
