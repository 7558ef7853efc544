/*
 * Shows a sale banner priced in rubles while a remotely configured sale window is open, and only
 * to users who are not paid. The window, price and link come from the remote config, and the
 * currency comes from the context.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications.banner

import app.budget.Instrument2 as Instrument
import ru.dalretra.mobile.data.remoteconfig.BlackFridaySpecialParams
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Notification
import ru.dalretra.mobile.domain.model.predicate.NamePredicate
import ru.dalretra.mobile.platform.PlatformDate
import amount.Amount

class BlackFridayBannerCalculator(
        private val configManager: RemoteConfigManager,
        context: ManagedObjectContext
) : BannerCalculator(context) {

    private fun fetchBlackFridayParams(): BlackFridaySpecialParams? {
        return configManager.fetchConfig(limit).blackFriday
    }

    private fun getCurrencyInfo(): Instrument.Data {
        return context.fetch(FetchRequest(
                modelClass = Instrument::class,
                predicate = NamePredicate(names = listOf("RUB")),
                emptySet(),
                emptyList(),
                limit = 1,
                0
        )).first().toData()
    }

    private fun isPremiumUser(): Boolean = currentUser.isPaid

    override fun createBanner(notification: Notification): BannerItem? {
        val blackFridayInfo = fetchBlackFridayParams()
        val now = PlatformDate()

        // Both bounds are inclusive, so a now equal to dateFrom or dateTo passes this check.
        if (blackFridayInfo == null ||
                now < blackFridayInfo.dateFrom || now > blackFridayInfo.dateTo ||
                isPremiumUser() // banner is not applicable
        ) return null

        // banner has been seen already
        val shownTime = notification.shown
        // Only a view inside the current window hides the banner, so a shown date before dateFrom,
        // such as one from an earlier sale, lets it appear again.
        if (shownTime != null && shownTime >= blackFridayInfo.dateFrom) return null

        // The currency fetch runs only here, after every check has passed; first() throws if no
        // RUB instrument exists.
        return BlackFridayBannerItem(
                id = notification.id,
                price = Amount(blackFridayInfo.amountRub, getCurrencyInfo()),
                link = blackFridayInfo.link
        )
    }
}
