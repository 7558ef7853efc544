package ru.dalretra.mobile.domain.service.transactions.notifications

import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.PlatformDate

/**
 * A notification row of the timeline, known by its notificationId; its type is the kind of
 * notification.
 */
abstract class TimelineNotification(open val notificationId: String) : TimelineRowBuilder() {
    abstract val typeId: Int

    override fun getType() = typeId

    override fun createRow(platformDate: PlatformDate) =
        TimelineRowValue(platformDate, TimelineRowValue.RowType.NOTIFICATION, 0, notificationId)
}
