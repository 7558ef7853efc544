/*
 * Keeps a timeline list of operations and merges notification and banner rows into it. The list
 * can be loaded whole, around a date, or page by page before and after. Each load runs the current
 * TimelineLoaderDelegate on backgroundContext. When the loaded range contains calendarDay,
 * notifications and an additional item are appended. The result is then wrapped in new
 * TimelineData or applied to it as changes, and any diff goes to listener. The isLoading flag is
 * shared: paging and the banner event poll it every 10 ms before starting. Notification changes
 * come from matching freshly computed notifications against the current ones.
 */
package ru.dalretra.mobile.domain.service.transactions

import app.core.analytics.api.Analytics
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.delay
import ru.dalretra.mobile.data.model.ManagedObjectId
import ru.dalretra.mobile.domain.eventbus.EventBase
import ru.dalretra.mobile.domain.eventbus.EventHasBanners
import ru.dalretra.mobile.domain.eventbus.EventService
import ru.dalretra.mobile.domain.interactor.timeline.GroupController
import ru.dalretra.mobile.domain.service.transactions.items.TimelineOperationAdditional
import ru.dalretra.mobile.domain.service.transactions.model.TimelineData
import ru.dalretra.mobile.domain.service.transactions.model.TimelineOperation
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.domain.service.transactions.model.TimelineSectionValue
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineDateItem
import ru.dalretra.mobile.domain.service.transactions.notifications.NotificationsMapper
import ru.dalretra.mobile.domain.service.transactions.notifications.TimelineNotification
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.BannerList
import ru.dalretra.mobile.platform.runInBackground
import tableview.IndexPath
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

class TimelineTransactionListService(
    contextFactory: ContextFactory,
    eventService: EventService,
    backgroundContext: CoroutineContext,
    private val groupController: GroupController,
    private val notificationsMapper: NotificationsMapper,
    analytics: Analytics
) : TransactionListService<TimelineData>(contextFactory, eventService, backgroundContext, analytics), TimelineTransactionListServiceApi {

    /**
     * Replaced on every resetLoader, so each full or around-date load starts with a delegate that
     * has nothing loaded yet.
     */
    private var loaderDelegate = TimelineLoaderDelegate(contextFactory, calendarDay)

    override suspend fun loadDataAround(item: TimelineDateItem): TimelineData {
        resetLoader()
        setLoading(true)
        // Capturing the delegate in a local means the background block keeps working with this
        // delegate even if resetLoader swaps the field meanwhile.
        val delegate = loaderDelegate
        val dataList = runInBackground(backgroundContext) {
            delegate.loadAround(item)
        }
        // This only appends items when the loaded range includes calendarDay; otherwise the list
        // holds operations alone.
        addAdditionalItemsIfNeeded(dataList)
        data = TimelineData(dataList, calendarDay, groupController)
        setLoading(false)
        return data!!
    }

    override suspend fun fetchMoneyObjects(transactionsIds: List<String>, instrumentsIds: List<String>): List<TimelineDateItem> {
        val delegate = loaderDelegate
        return runInBackground(backgroundContext) {
            delegate.fetchMoneyObjects(transactionsIds, instrumentsIds)
        }
    }

    /**
     * Returns false while no TimelineData exists, whatever the delegate has recorded.
     */
    override fun isItemLoaded(item: TimelineDateItem): Boolean = data?.let {
        loaderDelegate.isDateLoaded(item.date)
    } ?: false

    override fun resetLoader() {
        super.resetLoader()
        // The base reset runs first, then a fresh delegate replaces the old one.
        loaderDelegate = TimelineLoaderDelegate(contextFactory, calendarDay)
    }

    suspend fun loadData(): TimelineData {
        resetLoader()
        setLoading(true)
        val delegate = loaderDelegate
        val dataList = runInBackground(backgroundContext) {
            delegate.loadAll()
        }
        addAdditionalItemsIfNeeded(dataList)
        data = TimelineData(dataList, calendarDay, groupController)
        setLoading(false)
        return data!!
    }

    /**
     * The passed data is ignored; a full reload always replaces it.
     */
    override suspend fun loadDataInternal(data: TimelineData): TimelineData {
        return loadData()
    }

    override suspend fun loadNextOperations() {
        // Paging needs data from an earlier full or around-date load, otherwise nothing happens.
        data ?: return

        while (isLoading) {
            delay(10)
        }

        setLoading(true)
        val delegate = loaderDelegate
        val dataList = runInBackground(backgroundContext) {
            delegate.loadNext()
        }
        // An empty page means nothing more to load, so the flag is cleared and the listener is not
        // called.
        if (dataList.isEmpty()) {
            setLoading(false)
            return
        }

        addAdditionalItemsIfNeeded(dataList)
        // The page is applied as one INSERT change, and the resulting diff is what the listener
        // receives.
        val diff = data?.applyChanges(mapOf(ChangeType.INSERT to dataList))
        setLoading(false)
        if (diff != null) {
            listener?.onDataChanged(data!!, diff)
        }
    }

    override suspend fun loadPreviousOperations() {
        data ?: return

        while (isLoading) {
            delay(10)
        }

        setLoading(true)
        val delegate = loaderDelegate
        val dataList = runInBackground(backgroundContext) {
            delegate.loadPrevious()
        }
        if (dataList.isEmpty()) {
            setLoading(false)
            return
        }

        addAdditionalItemsIfNeeded(dataList)
        val diff = data?.applyChanges(mapOf(ChangeType.INSERT to dataList))
        setLoading(false)
        if (diff != null) {
            listener?.onDataChanged(data!!, diff)
        }
    }

    /**
     * Builds the INSERT, UPDATE and DELETE lists for notifications. For example, say the current
     * list is [A, B] and the fresh list is [B2, C], where B2 shares B's notificationId but differs
     * from B. Then the UPDATE list gets B2, the DELETE list gets A, and the INSERT list gets C.
     */
    private suspend fun recalculateNotifications(): Map<ChangeType, List<Any?>> {
        val deletedNotifications = mutableListOf<TimelineOperation>()
        val updatedNotifications = mutableListOf<TimelineOperation>()
        val insertedNotifications = mutableListOf<TimelineOperation>()
        val currentNotifications = data!!.notifications
        val context = contextFactory.createContext()
        val day = calendarDay
        val mapper = notificationsMapper
        val allLoadedNotifications = runInBackground(backgroundContext) {
            computeNotifications(context, day, mapper)
        }

        for (notification in currentNotifications) {
            // The banner list entry is matched by its id being BannerList.ID. Every other fresh
            // entry is cast to TimelineNotification and matched by notificationId. Only the first
            // match per current entry is taken.
            val updated = allLoadedNotifications.firstOrNull { it.id == BannerList.ID && it.id == notification.id || it.id != BannerList.ID && (it as TimelineNotification).notificationId == (notification as? TimelineNotification)?.notificationId }
            if (updated == null) {
                deletedNotifications += notification
            } else {
                if (updated != notification) {
                    updatedNotifications += updated
                }
                // Matched entries are removed, so whatever remains in the fresh list afterwards
                // counts as new.
                allLoadedNotifications -= updated
            }
        }
        insertedNotifications += allLoadedNotifications
        return mapOf(ChangeType.INSERT to insertedNotifications, ChangeType.UPDATE to updatedNotifications, ChangeType.DELETE to deletedNotifications)
    }

    override suspend fun getObjectsChanges(
        deletedTransactionIds: List<ManagedObjectId>,
        deletedInstrumentIds: List<ManagedObjectId>,
        updatedTransactionIds: List<ManagedObjectId>
    ): Map<ChangeType, List<Any?>> {
        // Notification changes are computed first and then merged with the base class's changes
        // for deleted and updated objects.
        val reloadNotifications = recalculateNotifications()
        val reloadItems = super.getObjectsChanges(deletedTransactionIds, deletedInstrumentIds, updatedTransactionIds)
        return mergeChanges(reloadNotifications, reloadItems)
    }

    suspend fun closeNotification(notificationId: String) {
        val context = contextFactory.createContext()
        val mapper = notificationsMapper
        val success = runInBackground(backgroundContext) {
            context.removeNotification(notificationId, mapper)
        }
        // If the removal reports failure, the list and listener are left untouched.
        if (!success) return
        val diff = data?.applyChanges(mapOf(ChangeType.DELETE to listOf(notificationId)))

        diff ?: return
        // The listener is only told when at least one row was deleted, updated or inserted.
        if (diff.deletedRows != null || diff.updatedRows != null || diff.insertedRows != null) {
            listener?.onDataChanged(data!!, diff)
        }
    }

    /**
     * Unlike updateNotifications, this does not wait for a running load before setting the flag.
     */
    suspend fun reloadBanners() {
        setLoading(true)
        val diff = data?.applyChanges(recalculateNotifications())
        setLoading(false)
        if (diff?.deletedRows != null || diff?.updatedRows != null || diff?.insertedRows != null) {
            listener?.onDataChanged(data!!, diff)
        }
    }

    suspend fun closeBanner(bannerId: String) {
        val context = contextFactory.createContext()
        val mapper = notificationsMapper
        val success = runInBackground(backgroundContext) {
            context.removeBanner(bannerId, mapper)
        }
        if (!success) return

        // After a banner is removed, banners are loaded again for calendarDay. If one is returned,
        // the banner row is updated. If none is returned, the row of type BANNER is deleted.
        val date = calendarDay
        val banner = runInBackground(backgroundContext) {
            context.loadBanners(date, mapper)
        }
        val diff = data?.applyChanges(
            if (banner != null) mapOf(ChangeType.UPDATE to listOf(banner))
            else mapOf(ChangeType.DELETE to listOf(TimelineRowValue.RowType.BANNER))
        )
        if (diff?.deletedRows != null || diff?.updatedRows != null || diff?.insertedRows != null) {
            listener?.onDataChanged(data!!, diff)
        }
    }

    /**
     * Order matters: notifications come first, then one TimelineOperationAdditional for
     * calendarDay, both at the end of the loaded list.
     */
    private suspend fun addAdditionalItemsIfNeeded(dataList: MutableList<TimelineOperation>) {
        if (!loaderDelegate.containsDay(calendarDay)) return
        val context = contextFactory.createContext()
        val day = calendarDay
        val mapper = notificationsMapper
        dataList += runInBackground(backgroundContext) {
            computeNotifications(context, day, mapper)
        }
        dataList += TimelineOperationAdditional(calendarDay)
    }

    private suspend fun updateNotifications() {
        // The local copy shadows the property, so the rest of the method works on one non-null
        // instance.
        val data = data ?: return
        setLoading(true)
        val diff = data.applyChanges(recalculateNotifications())
        setLoading(false)
        if (diff.deletedRows != null || diff.updatedRows != null || diff.insertedRows != null) {
            listener?.onDataChanged(data, diff)

            // After a change, the view scrolls to the first row of a newly inserted notifications
            // section. If there is no such section, it scrolls to the first inserted banner row
            // instead.
            val notificationSectionIndex = diff.insertedSections?.firstOrNull {
                data.sections[it].value.type == TimelineSectionValue.SectionType.NOTIFICATIONS
            }
            val bannerIndex = diff.insertedRows?.firstOrNull {
                data.sections[it.section].rows[it.row].value.type == TimelineRowValue.RowType.BANNER
            }
            when {
                notificationSectionIndex != null -> listener?.scrollTo(IndexPath(notificationSectionIndex, 0))
                bannerIndex != null -> listener?.scrollTo(bannerIndex)
            }
        }
    }

    /**
     * The base class handles the event first. A banners event then waits until no load is running
     * before recomputing notifications.
     */
    override suspend fun onEvent(event: EventBase) {
        super.onEvent(event)
        when (event) {
            is EventHasBanners -> {
                // Делаем с задержкой
                while (isLoading) {
                    delay(10)
                }
                updateNotifications()
            }
        }
    }
}
