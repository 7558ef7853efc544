/*
 * Keeps the current timeline `Data` and turns change events, selection toggles and bulk deletes
 * into a `ListResult`, which pairs rebuilt section view objects with an `UpdateBatch`. A
 * `ChangeSet` goes through `handleChanges`, which either reloads everything through `refreshData`
 * or merges `changeMap` (by default `diffChanges`) with `groupChanges` and applies the merged map
 * to `data` through `applyChanges4`. A `DateChange` resets `updateThrottle` and always reloads.
 * Subclasses supply the data source: they refresh, fetch and select objects, set
 * `placeholderCount`, answer paging through `canLoadMore`, and must install `data` through
 * `replaceData` before any query returns something other than null, 0, false or empty.
 */
package ru.dalretra.mobile.domain.service.transactions

import plugins.AnalyticsTracker
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.TimelineChange
import ru.dalretra.android.DalreTra
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction as TableTransaction
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2
import ru.dalretra.mobile.domain.service.transactions.model.Data
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder as TimelineItem
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.domain.service.transactions.model.TimelineSection
import ru.dalretra.mobile.domain.service.transactions.model.TimelineSectionValue
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.KeyPairSource
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.buildObjectChanges
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.mergeChanges
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.startOfDay
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType
import tableview.IndexPath
import tableview.UpdateBatch

/**
 * Implements `TransactionsQuery` over one mutable `Data` instance and is not synchronised, so
 * events, selection calls and deletes are expected to run one at a time.
 */
abstract class TransactionListService(
    protected val contextFactory: ManagedObjectContextFactory,
    private val analytics: AnalyticsTracker,
) : TransactionsQuery {
    /**
     * Null until a subclass installs data and again after `clearData`; every public query checks
     * it first and returns null, 0, false or an empty result while it is null.
     */
    protected var data: Data? = null

    /** Subclasses replace the shown data through this, as they call it. */
    @JvmName("replaceData")
    protected fun setData(data: Data) {
        this.data = data
    }

    // Применяет изменения объектов к строкам транзакций и маркеров напоминаний текущих данных
    private fun groupChanges(
        data: Data,
        updated: List<ManagedObjectId>,
        deleted: List<ManagedObjectId>,
    ): Map<ChangeType, List<Any>> {
        // Groups the ids by model and keeps only the id strings, e.g. updated
        // [(TRANSACTION,"a"),(ACCOUNT,"b")] gives {TRANSACTION:[a], ACCOUNT:[b]}.
        val allUpdated = updated.groupBy { it.model }.mapValues { (_, value) -> value.map { it.id } }
        val allDeleted = deleted.groupBy { it.model }.mapValues { (_, value) -> value.map { it.id } }
        val affectedModels = allUpdated.keys + allDeleted.keys
        // Each model that appears in either list gets both a DELETE and an UPDATE entry, using an
        // empty list where the model appears on only one side.
        val changes = affectedModels.associateWith {
            mapOf(
                ChangeType.DELETE to (allDeleted[it] ?: emptyList()),
                ChangeType.UPDATE to (allUpdated[it] ?: emptyList()),
            )
        }
        val context = contextFactory.createContext()
        val objectsChanges = changes.buildObjectChanges(context)
        // All three keys are pre-seeded so that `getValue` below finds a list for any of these
        // change types.
        val result = mutableMapOf<ChangeType, MutableList<Any>>(
            ChangeType.INSERT to mutableListOf(),
            ChangeType.DELETE to mutableListOf(),
            ChangeType.UPDATE to mutableListOf(),
        )
        // Only transaction and reminder-marker rows are checked, and a row whose item is not a
        // `KeyPairSource` is skipped by the safe cast.
        data.sections.flatMap { it.rows }.forEach { row ->
            if (row.value.type != TimelineRowValue.RowType.REMINDER_MARKER &&
                row.value.type != TimelineRowValue.RowType.TRANSACTION
            ) return@forEach
            val pair = (row.item as? KeyPairSource)?.split(objectsChanges)
            val type = pair?.first
            if (type != null) {
                // The row's item is replaced in place inside `data`, so the rows already hold the
                // new items before `applyChanges4` runs in `handleChanges`.
                row.item = pair.second as TimelineItem
                result.getValue(type).add(row.item)
            }
        }
        return result
    }

    private fun diffChanges(
        inserted: List<ManagedObjectId>,
        updated: List<ManagedObjectId>,
        deleted: List<ManagedObjectId>,
    ): Map<ChangeType, List<Any>> {
        // Deleted transactions and reminder markers are removed by their own ids; other models are
        // only considered further down.
        val deleteIds = deleted.mapNotNull {
            when (it.model) {
                Model.REMINDER_MARKER,
                Model.TRANSACTION,
                -> it.id
                else -> null
            }
        }.toMutableList()
        // Дополняем список удалённых напоминаний items'ами,
        // сгенерированными для ранее показанных в таблице напоминаний
        deleted.filter { it.model === Model.REMINDER }.forEach {
            deleteIds.addAll(data?.getItemsForReminder(it.id)?.map { it.id } ?: emptySet())
        }

        // An updated reminder is expanded into the ids of the items `data` generated for it and is
        // filed under REMINDER_MARKER; without data it contributes nothing.
        val updateIds = mutableMapOf<Model, MutableList<String>>()
        val insertedIds = mutableMapOf<Model, MutableList<String>>()
        for (id in updated) {
            when (id.model) {
                Model.REMINDER_MARKER,
                -> updateIds.getOrPut(Model.REMINDER_MARKER) { mutableListOf() } += id.id
                Model.TRANSACTION,
                -> updateIds.getOrPut(Model.TRANSACTION) { mutableListOf() } += id.id
                Model.REMINDER,
                -> updateIds.getOrPut(Model.REMINDER_MARKER) { mutableListOf() } += data?.getItemsForReminder(id.id)?.map { it.id } ?: emptySet()
                else -> Unit
            }
        }
        // Only inserted transactions and markers are fetched, and inserted reminders and other
        // models are ignored here.
        for (id in inserted) {
            when (id.model) {
                Model.REMINDER_MARKER,
                -> insertedIds.getOrPut(Model.REMINDER_MARKER) { mutableListOf() } += id.id
                Model.TRANSACTION,
                -> insertedIds.getOrPut(Model.TRANSACTION) { mutableListOf() } += id.id
                else -> Unit
            }
        }
        val updateTransactions = fetchMoneyObjects(
            updateIds[Model.REMINDER_MARKER] ?: emptyList(),
            updateIds[Model.TRANSACTION] ?: emptyList(),
            fullSet = false,
        ).toMutableList()
        val insertTransactions = fetchMoneyObjects(
            insertedIds[Model.REMINDER_MARKER] ?: emptyList(),
            insertedIds[Model.TRANSACTION] ?: emptyList(),
            fullSet = false,
        ).toMutableList()

        // Запрошенные id, для которых объект не найден, удаляются из отображения;
        // найденные объекты с id вне запрошенных переносятся во вставку.
        val requestedIds = updateIds[Model.REMINDER_MARKER].orEmpty().union(updateIds[Model.TRANSACTION].orEmpty())
        val result = updateTransactions.toMutableList()
        for (id in requestedIds) {
            val transaction = result.find { it.id == id }
            if (transaction == null) {
                deleteIds += id
            } else {
                result -= transaction
            }
        }
        for (transaction in result) {
            insertTransactions += transaction
            updateTransactions -= transaction
        }

        return mapOf(
            ChangeType.INSERT to insertTransactions,
            ChangeType.UPDATE to updateTransactions,
            ChangeType.DELETE to deleteIds,
        )
    }

    /**
     * Start of the day on which the service was created or last received a `DateChange`.
     */
    protected var updateThrottle: PlatformDate = PlatformDate().startOfDay()

    /**
     * Given the current data, returns the rebuilt data that replaces it; `reloadTimeline` stores
     * the result.
     */
    protected abstract fun refreshData(data: Data): Data

    private fun reloadTimeline(): List<TimelineSectionVO> {
        // Both callers check for data first, so the non-null assertion holds.
        val data = refreshData(data!!)
        this.data = data
        return TimelineSectionVO.toSections(data)
    }

    private fun handleChanges(
        inserted: List<ManagedObjectId>,
        updated: List<ManagedObjectId>,
        deleted: List<ManagedObjectId>,
    ): ListResult? {
        val data = data ?: return null
        // A full reload rebuilds everything and sends `reloadAll`, without computing per-row
        // changes.
        return if (isFullReloadNeeded(inserted, updated, deleted)) {
            if (this.data == null) {
                null
            } else {
                ListResult(reloadTimeline(), UpdateBatch().apply { reloadAll = true })
            }
        } else {
            // Order matters: `groupChanges` rewrites row items before the merged map is applied,
            // and the sections are read from `data` only after `applyChanges4` has changed it.
            val changes = changeMap(inserted, updated, deleted)
            val resultChanges = changes.mergeChanges(groupChanges(data, updated, deleted))
            val batch = data.applyChanges4(resultChanges)
            ListResult(TimelineSectionVO.toSections(data), batch)
        }
    }

    /**
     * Subclasses may replace the diff; the default is `diffChanges`.
     */
    open fun changeMap(
        inserted: List<ManagedObjectId>,
        updated: List<ManagedObjectId>,
        deleted: List<ManagedObjectId>,
    ): Map<ChangeType, List<Any>> {
        return diffChanges(inserted, updated, deleted)
    }

    val updateThrottleValue: PlatformDate
        get() = updateThrottle

    /**
     * Deleting any account or updating the user forces a full reload; all other changes are
     * diffed.
     */
    protected open fun isFullReloadNeeded(inserted: List<ManagedObjectId>, updated: List<ManagedObjectId>, deleted: List<ManagedObjectId>) =
        deleted.any { it.model === Model.ACCOUNT } || updated.any { it.model === Model.USER }

    open fun clearData() {
        data = null
    }

    /**
     * False without data or while filtering; otherwise true only when at least one section is a
     * date section.
     */
    override fun isNeedUpdate(): Boolean {
        val data = data ?: return false
        if (data.isFiltering) return false
        return data.sections.any { it.value.type == TimelineSectionValue.SectionType.DATE }
    }

    override fun getCount(): Int {
        val data = data ?: return 0
        // While filtering with no more pages to load, `placeholderCount` is reported instead of
        // the number of checked ids.
        return if (data.isFiltering && !canLoadMore()) placeholderCount else data.checkedIds.size
    }

    protected abstract val placeholderCount: Int

    /**
     * Toggles the check state of one id, returning the new sections and the batch that
     * `toggleItem` produced.
     */
    override fun getSnapshot(id: String): ListResult? {
        val batch = data?.toggleItem(id) ?: return null
        return ListResult(TimelineSectionVO.toSections(data!!), batch)
    }

    override fun getLatestSnapshot(): ListResult? {
        val batch = data?.enableAll() ?: return null
        return ListResult(TimelineSectionVO.toSections(data!!), batch)
    }

    /**
     * Tries `findObject` a second time when the first position has a negative row or section.
     */
    override fun getStatistics(newObject: TimelineTransaction): IndexPath? {
        var indexPath = data?.findObject(newObject) ?: return null
        // findIndexPath is asked once more if row or section is negative; a null result or a
        // position that is still negative gives null.
        if (indexPath.row < 0 || indexPath.section < 0) {
            indexPath = data?.findObject(newObject) ?: return null
        }
        // Only a position whose row and section are both non-negative is returned.
        return indexPath.takeIf { it.row >= 0 && it.section >= 0 }
    }

    override fun getSnapshotGrouped(event: TimelineChange): ListResult? {
        return when (event) {
            is ChangeSet -> handleChanges(event.inserted, event.updated, event.deleted)
            is DateChange -> {
                // The throttle date is reset even when there is no data to reload.
                updateThrottle = PlatformDate().startOfDay()
                if (data == null) {
                    null
                } else {
                    ListResult(reloadTimeline(), UpdateBatch().apply { reloadAll = true })
                }
            }
            else -> null
        }
    }

    override fun deleteSelectedItems(): ListResult? {
        val data = data ?: return null
        // One event for the whole delete: each account is saved here, in order, rather than by parallel background saves.
        val saveEvent = ObjectTable.SaveEvent()
        // The callback runs once for each selected object, before that object is deleted from its
        // own context.
        val deletedIds = changeSelectedItems {
            // The accounts get back what each live operation took or gave, as the editor's delete does.
            if (it is Transaction) TableTransaction(it.id).takeIf { row -> row.state == null }?.let { row -> Account.updateBalancesWithEvent(row, true, false, saveEvent) }
            it.context.delete(it)
        }
        // The save event is posted only when some account balance changed, and this happens before
        // the check for an empty delete.
        if (saveEvent.hasChanges()) DalreTra.getEventBus().post(saveEvent)
        if (deletedIds.isEmpty()) return null
        // The analytics event carries the number of deleted ids.
        analytics.logEvent("tr.action.delete", mapOf("count" to deletedIds.size))
        // Deleted ids are applied to the timeline as a DELETE-only change map.
        val batch = data.applyChanges4(mapOf(ChangeType.DELETE to deletedIds.toList()))
        return ListResult(TimelineSectionVO.toSections(data), batch)
    }

    override fun hasPendingChanges(): Boolean {
        val data = data ?: return false
        // A selection that contains any reminder marker returns false.
        if (data.checkedIds.values.any { model -> model === Model.REMINDER_MARKER }) return false
        val type = data.getObjectTypes().first()
        // Otherwise the result depends only on the first object type reported by `data`: true for
        // income or outcome.
        return type === MoneyObject.Type.INCOME || type === MoneyObject.Type.OUTCOME
    }

    /**
     * Returns null rather than an empty set when nothing is checked.
     */
    override fun getSelectedIds(): Set<String>? = data?.run { checkedIds.keys.takeIf { it.isNotEmpty() } }

    override fun toMoneyObject(objectId: ManagedObjectId): TimelineTransaction? {
        val reminderMarkerIds = when (objectId.model) {
            Model.REMINDER_MARKER -> listOf(objectId.id)
            // For a reminder, the marker ids come from a fetch filtered by the reminder's id and
            // sorted by operation date.
            Model.REMINDER -> {
                val context = contextFactory.createContext()
                val markers = context.fetch(
                        FetchRequest(
                            ReminderMarker::class,
                            TransactionPredicate2(accountIds2 = listOf(objectId.id)),
                            setOf(MoneyOperation.date, ReminderMarker.getReminderGetter()),
                            listOf(SortDescriptor(MoneyOperation.date, true)),
                            1,
                            0,
                        ),
                    )
                markers.map { it.id }
            }
            else -> emptyList()
        }
        // Transaction ids are passed only for a transaction id, so any other model gives an empty
        // transaction list.
        val transactionIds = if (objectId.model === Model.TRANSACTION) listOf(objectId.id) else emptyList()

        // Only the first fetched object is returned, or null when the fetch finds nothing.
        return fetchMoneyObjects(reminderMarkerIds, transactionIds, fullSet = false).firstOrNull()
    }

    protected abstract fun canLoadMore(): Boolean

    override fun getBaseSnapshot(): ListResult? {
        val batch = data?.disableAll() ?: return null
        return ListResult(TimelineSectionVO.toSections(data!!), batch)
    }

    /**
     * Applies `change` to every selected object, saves once, and returns the ids collected along
     * the way.
     */
    private fun changeSelectedItems(change: (MoneyObject) -> Unit): Set<String> {
        val data = data ?: return emptySet()
        // null — выбранные объекты собирает наследник
        val items =
            if (data.isFiltering && !canLoadMore()) null else data.checkedIds.entries.map { ManagedObjectId(it.value, it.key) }
        return when {
            items == null -> collectSelectedIds(change)
            items.isEmpty() -> emptySet()
            else -> {
                // Every id that is not a transaction is fetched as a reminder marker.
                val (transactions, reminderMarkers) = items.partition { it.model === Model.TRANSACTION }
                val context = contextFactory.createContext()
                val updatedIds = hashSetOf<ManagedObjectId>()
                // The returned ids are read from `updatedIds`, the set handed to this closure.
                val changeObject = TransactionListServiceChangeSelectedItemsChangeObjectClosure(updatedIds, change)
                with(context) {
                    if (transactions.isNotEmpty()) {
                        fetch(
                                FetchRequest(
                                    Transaction::class,
                                    TransactionFilter(transactions.map { it.id }),
                                    emptySet(),
                                    emptyList(),
                                    0,
                                    0,
                                ),
                            ).forEach { changeObject(it) }
                    }
                    if (reminderMarkers.isNotEmpty()) {
                        fetch(
                            FetchRequest(
                                ReminderMarker::class,
                                TransactionPredicate(reminderMarkers.map { it.id }),
                                emptySet(),
                                emptyList(),
                                0,
                                0,
                            ),
                        ).forEach { changeObject(it) }
                    }
                    // One save covers all the transactions and markers changed above.
                    save()
                }
                updatedIds.map { it.id }.toSet()
            }
        }
    }

    /**
     * Loads timeline objects for the given marker and transaction ids. Passing `fullSet = false`
     * is how this class asks for just these ids.
     */
    protected abstract fun fetchMoneyObjects(
        reminderMarkerIds: List<String>,
        transactionIds: List<String>,
        fullSet: Boolean = true,
    ): List<TimelineTransaction>

    /**
     * Called when the selection cannot be read from `checkedIds`; the subclass applies `change`
     * itself and returns the affected ids.
     */
    protected abstract fun collectSelectedIds(change: (MoneyObject) -> Unit): Set<String>
}
