/*
 * Builds pending-view snapshots of a transaction timeline: rows come from a
 * TimelineLoaderDelegate, notification rows from a NotificationSource are appended, and the result
 * is stored as TimelineSectionsData in the inherited data. Full loads clear data and replace the
 * delegate first, paging calls insert more rows at the top or bottom, and notification refreshes
 * diff visible rows against freshly loaded ones. Each result pairs an UpdateBatch from
 * applyChanges4 with sections rebuilt from the same data.
 */
package ru.dalretra.mobile.domain.service.transactions

import app.changes.ChangeSet
import app.changes.ConfigChangedEvent
import app.changes.TimelineChange
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.ManagedObjectId
import plugins.AnalyticsTracker
import ru.dalretra.mobile.domain.interactor.timeline.TimelineGroupController
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2
import ru.dalretra.mobile.domain.service.transactions.model.Data
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.domain.service.transactions.model.TimelineSectionsData
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.mergeChanges
import ru.dalretra.mobile.domain.service.transactions.notifications.NotificationSource
import ru.dalretra.mobile.domain.service.transactions.notifications.PendingBalanceDiffNotification
import ru.dalretra.mobile.domain.service.transactions.notifications.TimelineNotification
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.BannerNotification
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType
import rows.PendingOperationsRow
import tableview.UpdateBatch

internal class NotificationTransactionListService(
  contextFactory: ManagedObjectContextFactory,
  private val groupController: TimelineGroupController,
  private val notificationService: NotificationSource,
  analytics: AnalyticsTracker
) : TransactionListService(contextFactory, analytics), TransactionsPendingService {

  /**
   * Replaced wholesale by clearData, so any window or paging state it tracks lasts only until the
   * next full load.
   */
  private var loaderDelegate = TimelineLoaderDelegate(contextFactory, updateThrottle)

  /**
   * A ConfigChangedEvent re-diffs notification rows against the data already held, without
   * reloading; a ChangeSet resets the delegate's context before the inherited handling runs.
   */
  override fun getSnapshotGrouped(event: TimelineChange): ListResult? = when (event) {
    is ConfigChangedEvent -> applyChangesWithGroupingChange()
    is ChangeSet -> {
      loaderDelegate.resetContext()
      super.getSnapshotGrouped(event)
    }
    else -> super.getSnapshotGrouped(event)
  }

  /**
   * Applies only the notification-row diff; transaction rows stay as they are, while items are
   * rebuilt from the whole data.
   */
  override fun getPendingSnapshot(): ListResult? =
    ListResult(
      updates = (data as TimelineSectionsData?)?.applyChanges4(computeChanges())
        ?: UpdateBatch(),
      items = TimelineSectionVO.factory.toSections(data!!)
    )

  /**
   * Returns null while the banner is not dismissed; otherwise a row from createBanner is sent as
   * an UPDATE, and when none is produced the BANNER row type is sent as a DELETE.
   */
  override fun getPendingSnapshotFor(bannerId: String): ListResult? =
    if (!notificationService.isDismissed(bannerId)) null
    else {
      val change = notificationService.createBanner(updateThrottle)
        ?.let<TimelineRowBuilder, Map<ChangeType, List<Any>>> {
          mapOf(ChangeType.UPDATE to listOf(it))
        }
        ?: mapOf(ChangeType.DELETE to listOf(TimelineRowValue.RowType.BANNER))
      ListResult(
        updates = (data as TimelineSectionsData?)?.applyChanges4(change) ?: UpdateBatch(),
        items = TimelineSectionVO.factory.toSections(data!!)
      )
    }

  /**
   * clearData also swaps in a new delegate, so the initial load starts from an empty window;
   * notification rows go after the loaded rows.
   */
  private fun loadTimeline(): TimelineSectionsData {
    clearData()
    val granularity = updateThrottle
    val rows = loaderDelegate.loadInitial().toMutableList<TimelineRowBuilder>()
    addNotificationRows(rows)
    setData(TimelineSectionsData(rows, granularity, groupController))
    return data!! as TimelineSectionsData
  }

  /**
   * Same sequence as loadTimeline, but the fresh delegate loads rows around the saved item.
   */
  private fun reloadForItem(saved: TimelineTransaction): TimelineSectionsData {
    clearData()
    val granularity = updateThrottle
    val rows = loaderDelegate.fetchAroundItem(saved).toMutableList<TimelineRowBuilder>()
    addNotificationRows(rows)
    setData(TimelineSectionsData(rows, granularity, groupController))
    return data!! as TimelineSectionsData
  }

  // Diffs the notification rows currently shown against the freshly loaded ones.
  private fun computeChanges(): Map<ChangeType, List<TimelineRowBuilder>> {
    val deletions = ArrayList<TimelineRowBuilder>()
    val modifications = ArrayList<TimelineRowBuilder>()
    val additions = ArrayList<TimelineRowBuilder>()
    val existing = (data!! as TimelineSectionsData).getVisibleRows()
    val fresh = notificationService.loadNotifications(updateThrottle).filterIsInstance<TimelineRowBuilder>().toMutableList()

    for (row in existing) {
      // Rows are paired by type only and the first fresh candidate wins; removing the match
      // afterwards stops it pairing twice or being re-added as an insertion.
      val match = fresh.firstOrNull { candidate ->
        val type = when (candidate.type) {
          // Pending balance diff and banner rows use their own type; every other fresh row must be
          // a TimelineNotification, or the cast throws ClassCastException.
          PendingBalanceDiffNotification.typeCode(), BannerNotification.typeCode() -> candidate.type
          else -> (candidate as TimelineNotification).type
        }
        type == row.type
      }
      if (match == null) {
        deletions.add(row)
      } else {
        // A paired row counts as modified only when it is not equal to the shown one, so unchanged
        // notifications produce no UPDATE.
        if (match != row) {
          modifications.add(match)
        }
        fresh.remove(match)
      }
    }
    // Example: shown types A and B, fresh A2 and C gives UPDATE A2 if it differs from A, DELETE B,
    // and INSERT C.
    additions.addAll(fresh)

    return mapOf(
      ChangeType.INSERT to additions,
      ChangeType.UPDATE to modifications,
      ChangeType.DELETE to deletions
    )
  }

  protected fun refreshCache(cache: TimelineSectionsData): TimelineSectionsData = loadTimeline()

  private fun applyChangesWithGroupingChange(): ListResult? =
    (data as TimelineSectionsData?)?.let { TimelineSectionsData ->
      TimelineSectionsData.applyChanges4(computeChanges())
        .let {
          ListResult(
            items = TimelineSectionVO.factory.toSections(TimelineSectionsData),
            updates = it
          )
        }
    }

  override val placeholderCount: Int get() =
    loaderDelegate.countTransactions() + loaderDelegate.countReminders()

  override fun fetchMoneyObjects(
    markerIds: List<String>,
    transactionIds: List<String>,
    ascending: Boolean
  ): List<TimelineTransaction> {
    // Each query is skipped when its id list is empty; union then drops duplicates by equality and
    // keeps reminders ahead of transactions in iteration order.
    val reminders =
      if (markerIds.isEmpty()) listOf()
      else loaderDelegate.fetchReminders(
        TransactionPredicate2(markerIds),
        null,
        ascending
      )
    val transactions =
      if (transactionIds.isEmpty()) listOf()
      else loaderDelegate.fetchTransactions(
        TransactionFilter2(transactionIds),
        null,
        ascending
      )
    return (reminders union transactions).toList()
  }

  /**
   * True only when the delegate reports no more rows at either the bottom or the top.
   */
  override fun canLoadMore(): Boolean =
    !loaderDelegate.hasMoreBottom && !loaderDelegate.hasMoreTop

  /**
   * Merges the notification-row diff with the inherited change map, so notification rows refresh
   * together with object changes.
   */
  override fun changeMap(
    inserted: List<ManagedObjectId>,
    updated: List<ManagedObjectId>,
    deleted: List<ManagedObjectId>
  ): Map<ChangeType, List<Any>> =
    mergeChanges(
      computeChanges(),
      super.changeMap(inserted, updated, deleted)
    )

  /**
   * The superclass clears data first, then a delegate built with the current updateThrottle
   * replaces the old one.
   */
  override fun clearData() {
    super.clearData()
    loaderDelegate = TimelineLoaderDelegate(contextFactory, updateThrottle)
  }

  override fun refreshData(cache: Data) = refreshCache(cache as TimelineSectionsData)

  /**
   * A row from createNotificationRow is sent as an UPDATE; when none is produced, the typeCode
   * string is sent as a DELETE.
   */
  override fun createPendingSnapshot(diff: PendingBalanceDiffNotification.AccountBalanceDiff): ListResult? {
    val change = notificationService.createNotificationRow(diff)
      ?.let<TimelineRowBuilder, Map<ChangeType, List<Any>>> {
        mapOf(ChangeType.UPDATE to listOf(it))
      }
      ?: mapOf(ChangeType.DELETE to listOf(PendingBalanceDiffNotification.typeCode().toString()))
    return ListResult(
      updates = (data as TimelineSectionsData?)?.applyChanges4(change) ?: UpdateBatch(),
      items = TimelineSectionVO.factory.toSections(data!!)
    )
  }

  /**
   * Loads the next page at the top; an empty page returns null from the whole function, otherwise
   * notification rows are appended and all rows are inserted.
   */
  override fun getFilteredSnapshot(): ListResult? =
    (data as TimelineSectionsData?)?.let { TimelineSectionsData ->
      loaderDelegate.fetchMoreTop()
        .toMutableList<TimelineRowBuilder>()
        .also { rows -> if (rows.isEmpty()) return null }
        .also { rows -> addNotificationRows(rows) }
        .let { mapOf(ChangeType.INSERT to it) }
        .let { TimelineSectionsData.applyChanges4(it) }
        .let {
          ListResult(
            items = TimelineSectionVO.factory.toSections(TimelineSectionsData),
            updates = it
          )
        }
    }

  override fun getPendingItems(): List<Any> =
    loadTimeline()
      .let { TimelineSectionVO.factory.toSections(data!!) }

  /**
   * False before any load; afterwards it depends only on whether the item's date lies within the
   * delegate's loaded range.
   */
  override fun isIncluded(item: TimelineTransaction): Boolean =
    if (data == null) false else loaderDelegate.isDateWithinLoadedRange(item.date)

  private fun addNotificationRows(rows: MutableList<TimelineRowBuilder>) {
    // Notification rows and the pending-operations row are added only when updateThrottle lies
    // within the delegate's bounds.
    if (loaderDelegate.isDateWithinBounds(updateThrottle)) {
      rows.addAll(notificationService.loadNotifications(updateThrottle).filterIsInstance<TimelineRowBuilder>())
      rows.add(PendingOperationsRow(loaderDelegate.hasPendingOperations()))
    }
  }

  /**
   * Mirrors getFilteredSnapshot with the next page at the bottom, including the early null on an
   * empty page.
   */
  override fun getLastSnapshot(): ListResult? =
    (data as TimelineSectionsData?)?.let { TimelineSectionsData ->
      loaderDelegate.fetchMoreBottom()
        .toMutableList<TimelineRowBuilder>()
        .also { rows -> if (rows.isEmpty()) return null }
        .also { rows -> addNotificationRows(rows) }
        .let { mapOf(ChangeType.INSERT to it) }
        .let { TimelineSectionsData.applyChanges4(it) }
        .let {
          ListResult(
            items = TimelineSectionVO.factory.toSections(TimelineSectionsData),
            updates = it
          )
        }
    }

  override fun getRelatedObjects(item: TimelineTransaction): List<Any> =
    reloadForItem(item)
      .let { TimelineSectionVO.factory.toSections(data!!) }

  /**
   * Set union of the ids from both delegate updates, so an id reported by each appears once.
   */
  override fun collectSelectedIds(modifier: (MoneyObject) -> Unit): Set<String> =
    loaderDelegate.updateTransactions(modifier) + loaderDelegate.updateMoneyObjects(modifier)
}
