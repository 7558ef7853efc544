/*
 * Offers a connect-bank banner until it has been seen, and only while the context holds no
 * Connection at all.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications.banner

import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.model.entity.Notification

class ConnectBankBannerCalculator(
        context: ManagedObjectContext
) : BannerCalculator(context) {
    /**
     * Fetches at most one Connection with only its id, since existence is all that matters; the
     * null predicate lets any connection count.
     */
    private fun hasConnectedAccounts(): Boolean =
            context.fetch(
                    FetchRequest(
                            modelClass = Connection::class,
                            predicate = null,
                            propertiesToFetch = setOf(ManagedObject.idKey),
                            emptyList(),
                            limit = 1,
                            0
                    )
            ).isNotEmpty()

    /**
     * The shown check runs first, so the query is skipped once the banner has been seen.
     */
    override fun createBanner(notification: Notification): BannerItem? =
            if (notification.shown == null && !hasConnectedAccounts()) {
                BannerItem(
                        id = notification.id,
                        type = BannerItem.Type.CONNECT_BANK
                )
            } else {
                null
            }
}
