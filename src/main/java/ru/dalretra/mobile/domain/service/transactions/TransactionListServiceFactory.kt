/*
 * Hands out transaction services through the TransactionsServices interface, building a new
 * instance on every call from the dependencies it holds.
 */
package ru.dalretra.mobile.domain.service.transactions

import plugins.AnalyticsTracker
import ru.dalretra.mobile.domain.interactor.timeline.TimelineGroupController
import ru.dalretra.mobile.domain.service.transactions.notifications.NotificationSource

internal class TransactionListServiceFactory(
  private val contextFactory: ManagedObjectContextFactory,
  private val groupController: TimelineGroupController,
  private val notificationService: NotificationSource,
  private val analytics: AnalyticsTracker
) : TransactionsServices {
  override fun getListService(): TransactionsListService =
    ImportedTransactionListService(contextFactory, groupController, analytics)
  override fun getSummaryService(): TransactionsSummaryService =
    TransactionTimelineService(contextFactory, groupController, analytics)

  /**
   * Only this service receives the NotificationSource; the list and summary services get the
   * context factory, group controller and analytics alone.
   */
  override fun getPendingService(): TransactionsPendingService =
    NotificationTransactionListService(
      contextFactory, groupController, notificationService, analytics
    )
}
