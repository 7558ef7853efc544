/*
 * Turns a list of notifications into timeline banners by picking a handler class from each
 * notification's type. showBanners goes through the notifications in their given order and calls
 * show on a new handler for each one. buildBanners works only when the remote config's tutorial
 * type is banner. It orders the notifications by their position in bannerTypes, calls create on a
 * new handler for each, drops the null results and wraps the rest in a BannerList. Each handler is
 * given this service, so it can reach the context, the config manager, the push notification
 * manager and the user.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications.banner

import ru.dalretra.mobile.data.model.Account
import ru.dalretra.mobile.data.model.ManagedObjectContext
import ru.dalretra.mobile.data.model.Notification
import ru.dalretra.mobile.data.model.User
import ru.dalretra.mobile.data.remoteconfig.RemoteConfig
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager
import ru.dalretra.mobile.platform.PlatformDate as CalendarDay
import ru.dalretra.mobile.platform.monthStart
import ru.dalretra.mobile.presentation.notification.PushNotificationManager

class TimelineBannerNotificationService(val context: ManagedObjectContext, val configManager: RemoteConfigManager, val pushNotificationManager: PushNotificationManager, private val notifications: List<Notification>) {
    /**
     * Looked up from the context on first access, then cached for the life of this service.
     */
    val user: User by lazy { context.findUser() }
    private val accounts: Map<String, Account> by lazy { context.findAccounts(user).associateBy { it.id } }

    /**
     * This order sets banner priority in buildBanners: a lower index sorts first. For example,
     * BANNER_NEW_YEAR (index 1) comes before BANNER_CONNECT_BANK (index 4).
     */
    private val bannerTypes = arrayOf(
        Notification.Type.BANNER_BLACK_FRIDAY,
        Notification.Type.BANNER_NEW_YEAR,
        Notification.Type.BANNER_ADD_TRANSACTIONS,
        Notification.Type.BANNER_ADD_ACCOUNTS,
        Notification.Type.BANNER_CONNECT_BANK,
        Notification.Type.BANNER_PUSH_NOTIFICATIONS
    )

    init {
        val today = CalendarDay()
        val lastMonthStart = today.monthStart()

    }

    /**
     * A notification whose type has no branch is skipped. BANNER_ADD_ACCOUNTS and
     * BANNER_ADD_TRANSACTIONS both go to AddDataBanner.
     */
    fun showBanners() {
        for (notification in notifications) {
            when (notification.type) {
                Notification.Type.BANNER_CONNECT_BANK -> ConnectBankBanner(this@TimelineBannerNotificationService).show(notification)
                Notification.Type.BANNER_ADD_ACCOUNTS -> AddDataBanner(this@TimelineBannerNotificationService).show(notification)
                Notification.Type.BANNER_ADD_TRANSACTIONS -> AddDataBanner(this@TimelineBannerNotificationService).show(notification)
                Notification.Type.BANNER_PUSH_NOTIFICATIONS -> PushNotificationsBanner(this@TimelineBannerNotificationService).show(notification)
                Notification.Type.BANNER_BLACK_FRIDAY -> BlackFridayBanner(this@TimelineBannerNotificationService).show(notification)
                Notification.Type.BANNER_NEW_YEAR -> NewYearBanner(this@TimelineBannerNotificationService).show(notification)
                else -> {}
            }
        }
    }

    /**
     * Returns null in two cases: the tutorial type is not banner, or no notification produced a
     * banner.
     */
    fun buildBanners(): BannerList? {
        return if (configManager.fetchConfig().tutorial == RemoteConfig.TutorialType.banner) {
            val items = notifications.sortedBy {
                // A type missing from bannerTypes gives -1, so it sorts ahead of every listed
                // type. It later maps to null and is dropped. sortedBy is stable, so notifications
                // with the same index keep their input order.
                val type = bannerTypes.indexOf(it.type)
                return@sortedBy type
            }.mapNotNull {
                when (it.type) {
                    Notification.Type.BANNER_CONNECT_BANK -> ConnectBankBanner(this@TimelineBannerNotificationService).create(it)
                    Notification.Type.BANNER_ADD_ACCOUNTS -> AddDataBanner(this@TimelineBannerNotificationService).create(it)
                    Notification.Type.BANNER_ADD_TRANSACTIONS -> AddDataBanner(this@TimelineBannerNotificationService).create(it)
                    Notification.Type.BANNER_PUSH_NOTIFICATIONS -> PushNotificationsBanner(this@TimelineBannerNotificationService).create(it)
                    Notification.Type.BANNER_BLACK_FRIDAY -> BlackFridayBanner(this@TimelineBannerNotificationService).create(it)
                    Notification.Type.BANNER_NEW_YEAR -> NewYearBanner(this@TimelineBannerNotificationService).create(it)
                    else -> null
                }
            }
            // The return inside the expression leaves the function at once; it gives the same
            // value the if-expression would.
            if (items.isNotEmpty()) return BannerList(items) else null
        } else {
            null
        }
    }
}
