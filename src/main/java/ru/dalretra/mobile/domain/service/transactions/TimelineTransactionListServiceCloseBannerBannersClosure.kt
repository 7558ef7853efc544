/*
 * Wraps a banner load as a no-argument function: on every invoke the captured context, date and
 * mapper go to NotificationsLoader.loadBanners, and its BannerList is returned unchanged.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.data.model.ManagedObjectContext
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.BannerList
import ru.dalretra.mobile.domain.service.transactions.notifications.TimelineNotificationMapper
import ru.dalretra.mobile.platform.PlatformDate as CalendarDay

class TimelineTransactionListServiceCloseBannerBannersClosure(
    private val context: ManagedObjectContext,
    private val notificationsDate: CalendarDay,
    private val mapper: TimelineNotificationMapper
) : () -> BannerList {
    override fun invoke(): BannerList =
        NotificationsLoader.loadBanners(context, notificationsDate, mapper)
}
