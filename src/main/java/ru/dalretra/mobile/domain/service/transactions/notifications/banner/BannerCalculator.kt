/*
 * Turns a stored notification into a banner item, or null, and stamps when a banner was seen. The
 * base createBanner maps the add-accounts and add-transactions types, and subclasses override it
 * with their own conditions. All of them read the notification's shown date, which
 * markNotificationRead sets, and subclasses share the protected context, currentUser and limit.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications.banner

import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Notification
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.platform.PlatformDate

open class BannerCalculator(protected val context: ManagedObjectContext) {
    protected val limit = 500L

    protected val currentUser: User by lazy { context.user }
    private val userAccounts by lazy {
        context.fetch(
                FetchRequest(
                        modelClass = Account::class,
                        predicate = AccountPredicate(userId = context.user.id),
                        emptySet(),
                        emptyList(),
                        0,
                        0
                )
        ).associateBy { it.id }
    }

    open fun createBanner(notification: Notification): BannerItem? {
        return if (notification.shown == null) {
            BannerItem(
                    id = notification.id,
                    type = when (notification.type) {
                        // Any other type hits return null, which leaves the whole method, not just
                        // the when, so no item is built.
                        Notification.Type.BANNER_ADD_ACCOUNTS -> BannerItem.Type.ADD_ACCOUNTS
                        Notification.Type.BANNER_ADD_TRANSACTIONS -> BannerItem.Type.ADD_TRANSACTIONS
                        else -> return null
                    }
            )
        } else {
            null
        }
    }

    fun markNotificationRead(notification: Notification) {
        // Once set, the base, connect-bank and push checks return null for good, while the
        // seasonal calculators compare it against their start date.
        notification.shown = PlatformDate()
        context.save()
    }

}
