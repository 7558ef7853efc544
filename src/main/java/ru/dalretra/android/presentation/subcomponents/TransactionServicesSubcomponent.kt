/*
 * Builds the transaction-related services that other subcomponents receive. Every method that
 * takes the repository wraps it in a fresh ManagedObjectContextFactory, so the services made here
 * do not share one factory. createTransactionListService combines the timeline controller and the
 * notification source from the two methods before it with analytics.
 */
package ru.dalretra.android.presentation.subcomponents

import plugins.AnalyticsTracker
import notification2.NotificationDispatcher as PushNotificationManager
import ru.dalretra.android.infrastructure.network.NetworkHosts
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager
import ru.dalretra.mobile.domain.interactor.timeline.TimelineGroupController
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.domain.service.transactions.TransactionListServiceFactory
import ru.dalretra.mobile.domain.service.transactions.TransactionSearch
import ru.dalretra.mobile.domain.service.transactions.TransactionsServices
import ru.dalretra.mobile.domain.service.transactions.notifications.NotificationSource
import ru.dalretra.mobile.domain.service.transactions.notifications.TimelineNotificationProvider
import ru.dalretra.mobile.presentation.LocalizedStrings
import tags.SpreadTagService
import timeline.DefaultTimelineGroupController

/**
 * Has no state; each call returns a new object.
 */
class TransactionServicesSubcomponent {
    /**
     * The no-category title is looked up once, by the "tag_noCategory" key, when the service is
     * created, and the service keeps that string.
     */
    fun createTransactionService(
        repository: Repository,
        resources: LocalizedStrings,
    ) = TransactionSearch(
        contextFactory = ManagedObjectContextFactory(repository),
        uncategorizedTitle = resources.getString("tag_noCategory")
    )

    fun createTransactionSummaryService(repository: Repository) = SpreadTagService(
        managedObjectContextFactory = ManagedObjectContextFactory(repository)
    )

    fun createTimelineController(): TimelineGroupController = DefaultTimelineGroupController()

    /**
     * The push notification manager comes from NotificationDispatcher.getInstance() and the base
     * URL from NetworkHosts.hostResolver; both are read at the time this method is called.
     */
    fun createTransactionNotificationService(repository: Repository, configManager: RemoteConfigManager): NotificationSource = TimelineNotificationProvider(
        contextFactory = ManagedObjectContextFactory(repository),
        configManager = configManager,
        pushNotificationManager = PushNotificationManager.getInstance(),
        newYearBaseUrlProvider = NetworkHosts.hostResolver.newYearBaseUrl
    )

    /**
     * The result is typed as TransactionsServices, the type that ReportRowDetailSubcomponent's
     * interactor takes as listServiceFactory.
     */
    fun createTransactionListService(
        repository: Repository,
        groupController: TimelineGroupController,
        notificationService: NotificationSource,
        analytics: AnalyticsTracker
    ): TransactionsServices = TransactionListServiceFactory(
        contextFactory = ManagedObjectContextFactory(repository),
        groupController = groupController,
        notificationService = notificationService,
        analytics = analytics
    )

}
