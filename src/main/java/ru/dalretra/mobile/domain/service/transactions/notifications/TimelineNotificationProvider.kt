/*
 * Supplies the timeline with a pending-balance row and promotional banners built from stored
 * Notification entities, and dismisses notifications by id. Each public entry point creates its
 * own context from the factory, so calls share nothing but the constant type tables.
 * loadNotifications and createBanner both go through fetchNotifications, which ensures the
 * seasonal and supporting-sale records exist, saves, and keeps only notifications dated at or
 * before the requested date. Banners are then ordered by priorityTypes and built by a calculator
 * chosen per type. The pending balance diff row comes from
 * PendingBalanceDiffNotificationCalculator.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications

import reportconfig.NotificationManager as NotificationManager2
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Notification
import ru.dalretra.mobile.domain.model.predicate.NotificationPredicate
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.BannerCalculator
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.BannerItem
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.BannerNotification
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.BlackFridayBannerCalculator
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.ConnectBankBannerCalculator
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.NewYearBannerCalculator
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.PushNotificationBannerCalculator
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.SupportingSaleBannerCalculator
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.SupportingSaleBannerItem
import ru.dalretra.mobile.platform.PlatformDate

class TimelineNotificationProvider(
    private val contextFactory: ManagedObjectContextFactory,
    private val configManager: RemoteConfigManager,
    private val pushNotificationManager: NotificationManager2,
    private val newYearBaseUrlProvider: Lazy<String>
) : NotificationSource {
    private val promoTypes = setOf(
        ManagedObject.idKey,
        Notification.shownGetter,
        Notification.dateGetter,
        Notification.typeGetter,
    )
    private val delayMs = 500L
    private val bannerTypes = setOf(
        Notification.Type.BANNER_CONNECT_BANK,
        Notification.Type.BANNER_ADD_ACCOUNTS,
        Notification.Type.BANNER_ADD_TRANSACTIONS,
        Notification.Type.BANNER_PUSH_NOTIFICATIONS,
        Notification.Type.BANNER_BLACK_FRIDAY,
        Notification.Type.BANNER_NEW_YEAR,
    )
    /**
     * Banner display order: the position in this array is the sort key, so earlier types appear
     * first.
     */
    private val priorityTypes = arrayOf(
        Notification.Type.BANNER_BLACK_FRIDAY,
        Notification.Type.BANNER_NEW_YEAR,
        Notification.Type.BANNER_SUPPORTING_SALE_YEAR,
        Notification.Type.BANNER_SUPPORTING_SALE_LIFETIME,
        Notification.Type.BANNER_ADD_TRANSACTIONS,
        Notification.Type.BANNER_ADD_ACCOUNTS,
        Notification.Type.BANNER_CONNECT_BANK,
        Notification.Type.BANNER_PUSH_NOTIFICATIONS,
    )
    /**
     * Types that produce a timeline row of their own; loadNotifications maps each one through
     * createTimelineItem.
     */
    private val pendingTypes = arrayOf(
        Notification.Type.PENDING_BALANCE_DIFF,
    )

    private fun createBanners(
        notifications: List<Notification>,
        context: ManagedObjectContext
    ): BannerNotification? {
        // indexOf returns -1 for types missing from priorityTypes, so those notifications sort
        // ahead of every listed type. sortedWith is stable, so notifications of the same type keep
        // their fetched order.
        val topNotifications = notifications.sortedWith(
            Comparator { first, second ->
                compareValues(priorityTypes.indexOf(first.type), priorityTypes.indexOf(second.type))
            }
        )
        val banner: List<BannerItem> =
            topNotifications.mapNotNull {
                // Each notification gets a fresh calculator bound to the shared context. Types
                // without a branch map to null and are dropped by mapNotNull, as are results where
                // createBanner returns null.
                val calculator = when (it.type) {
                    Notification.Type.BANNER_CONNECT_BANK -> ConnectBankBannerCalculator(context)
                    Notification.Type.BANNER_ADD_ACCOUNTS -> BannerCalculator(context = context)
                    Notification.Type.BANNER_ADD_TRANSACTIONS -> BannerCalculator(context = context)
                    Notification.Type.BANNER_PUSH_NOTIFICATIONS -> PushNotificationBannerCalculator(
                        pushNotificationManager = pushNotificationManager,
                        context = context
                    )
                    Notification.Type.BANNER_SUPPORTING_SALE_LIFETIME -> SupportingSaleBannerCalculator(
                        periodType = SupportingSaleBannerItem.PeriodType.LIFETIME,
                        remoteConfigManager = configManager,
                        context = context
                    )
                    Notification.Type.BANNER_SUPPORTING_SALE_YEAR -> SupportingSaleBannerCalculator(
                        periodType = SupportingSaleBannerItem.PeriodType.YEAR,
                        remoteConfigManager = configManager,
                        context = context
                    )
                    Notification.Type.BANNER_BLACK_FRIDAY -> BlackFridayBannerCalculator(
                        configManager = configManager,
                        context = context
                    )
                    Notification.Type.BANNER_NEW_YEAR -> NewYearBannerCalculator(
                        configManager = configManager,
                        context = context,
                        baseUrl = newYearBaseUrlProvider.value,
                    )
                    else -> null
                }
                calculator?.createBanner(it)
            }
        // With no surviving items the result is null rather than an empty banner.
        val bannerNotification = banner.takeIf(List<*>::isNotEmpty)?.let(::BannerNotification)
        return bannerNotification
    }

    private fun processNotification(
        notification: Notification,
        context: ManagedObjectContext
    ): NotificationRow? {
        when (notification.type) {
            else -> return null
        }
    }

    private fun createTimelineItem(
        type: Notification.Type,
        context: ManagedObjectContext
    ): TimelineRowBuilder? {
        return when (type) {
            // Runs on the caller's context, so any cleanup saves the calculator makes land in that
            // same context.
            Notification.Type.PENDING_BALANCE_DIFF -> PendingBalanceDiffNotificationCalculator(
                context
            ).calculate()
            else -> null
        }
    }

    private fun fetchNotifications(
        context: ManagedObjectContext,
        date: PlatformDate,
    ): List<Notification> {
        // Creates records for these four banner types when they are absent, and saves before
        // fetching so the fetch below can include them.
        Notification.addMissingTypes(
            context,
            setOf(
                Notification.Type.BANNER_BLACK_FRIDAY,
                Notification.Type.BANNER_NEW_YEAR,
                Notification.Type.BANNER_SUPPORTING_SALE_YEAR,
                Notification.Type.BANNER_SUPPORTING_SALE_LIFETIME,
            )
        )
        context.save()
        // Notifications without a date are always kept; dated ones are kept only if not after the
        // requested date. For example, a banner dated tomorrow is left out of today's load.
        return context.fetch(
            FetchRequest(
                Notification::class,
                NotificationPredicate(),
                promoTypes,
                emptyList(),
                0,
                0
            )
        ).filter { it.date == null || it.date!! <= date }
    }

    override fun createNotificationRow(diff: PendingBalanceDiffNotification.AccountBalanceDiff): TimelineRowBuilder? {
        // Correcting and then recalculating on one calculator makes the returned row reflect the
        // corrected account; it is null once no account still differs.
        val context = contextFactory.createContext()
        val calculator = PendingBalanceDiffNotificationCalculator(context)
        calculator.correctAccount(diff)
        return calculator.calculate()
    }

    override fun createBanner(date: PlatformDate): BannerNotification? {
        val context = contextFactory.createContext()
        val notifications = fetchNotifications(context, date)
        return createBanners(notifications, context)
    }

    override fun loadNotifications(date: PlatformDate): List<Any> {
        val context = contextFactory.createContext()
        val notifications = fetchNotifications(context, date)
        notifications.forEach { processNotification(it, context) }
        val banner = createBanners(notifications, context)
        // Timeline rows come first in the returned list, followed by the banner when one exists;
        // the list mixes TimelineRowBuilder and BannerNotification values as Any.
        val timelineItems = pendingTypes.mapNotNull { createTimelineItem(it, context) }
        return timelineItems.fold(mutableListOf<Any>()) { result, item ->
            result += item
            result
        }.let { result ->
            banner?.let {
                result += it
            }
            result
        }
    }

    override fun isDismissed(id: String): Boolean {
        val context = contextFactory.createContext()
        // A found notification is dismissed through dismissNotification and true is returned;
        // otherwise nothing changes and the result is false.
        val notification = context.fetch(
            FetchRequest(
                Notification::class,
                NotificationPredicate(listOf(id)),
                promoTypes,
                emptyList(),
                0,
                0
            )
        ).firstOrNull()
        return if (notification != null) {
            dismissNotification(notification, context)
            true
        } else {
            false
        }
    }

    fun dismissNotification(
        notification: Notification,
        context: ManagedObjectContext
    ) {
        // Connect-bank banners use their own calculator, while the other listed banner types share
        // BannerCalculator's marking. Any other type, such as PENDING_BALANCE_DIFF, is left
        // untouched.
        when (notification.type) {
            Notification.Type.BANNER_CONNECT_BANK -> ConnectBankBannerCalculator(context).markNotificationRead(
                notification
            )
            Notification.Type.BANNER_ADD_ACCOUNTS,
            Notification.Type.BANNER_ADD_TRANSACTIONS,
            Notification.Type.BANNER_PUSH_NOTIFICATIONS,
            Notification.Type.BANNER_SUPPORTING_SALE_LIFETIME,
            Notification.Type.BANNER_SUPPORTING_SALE_YEAR,
            Notification.Type.BANNER_BLACK_FRIDAY,
            Notification.Type.BANNER_NEW_YEAR -> BannerCalculator(context = context).markNotificationRead(
                notification
            )
            else -> {
            }
        }
    }
}
