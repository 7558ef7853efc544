/*
 * Shows a New Year banner during a remotely configured date window, linking to baseUrl with a
 * trailing slash.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications.banner

import ru.dalretra.mobile.data.remoteconfig.NewYearSpecialParams
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Notification
import ru.dalretra.mobile.platform.PlatformDate

class NewYearBannerCalculator(
        private val configManager: RemoteConfigManager,
        context: ManagedObjectContext,
        private val baseUrl: String
) : BannerCalculator(context) {
    private fun fetchNewYearParams(): NewYearSpecialParams? {
        return configManager.fetchConfig(limit).newYear
    }

    override fun createBanner(notification: Notification): BannerItem? {
        // A config without New Year params yields no banner.
        val specialParams = fetchNewYearParams() ?: return null

        val now = PlatformDate()

        // The range is inclusive, so dates equal to dateFrom or dateTo still show the banner.
        if (now !in (specialParams.dateFrom..specialParams.dateTo)) return null

        // banner has been seen already
        val shownTime = notification.shown
        // A view before dateFrom, from an earlier season, does not count, so the banner reappears
        // in each new window.
        if (shownTime != null && shownTime >= specialParams.dateFrom) return null

        return NewYearBannerItem(
                id = notification.id,
                link = "$baseUrl/"
        )
    }
}
