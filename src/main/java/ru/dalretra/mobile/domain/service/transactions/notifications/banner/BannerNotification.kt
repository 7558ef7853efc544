/*
 * Timeline row builder that holds a list of banners and yields a single banner row for the
 * timeline.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications.banner

import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.PlatformDate

data class BannerNotification(
        val banners: List<BannerItem>
) : TimelineRowBuilder() {
    companion object {
        val maxBanners = TimelineItemType.wrap(200)

        fun typeCode() = maxBanners
    }

    /**
     * Returns the same wrapped code as typeCode, so instance and companion lookups agree.
     */
    override fun getType() = maxBanners

    /**
     * The row takes the caller's date and a created value of zero; the banners list is not read
     * here.
     */
    override fun createRow(defaultDate: PlatformDate): TimelineRowValue {
        return TimelineRowValue(
                date = defaultDate,
                type = TimelineRowValue.RowType.BANNER,
                created = 0
        )
    }
}
