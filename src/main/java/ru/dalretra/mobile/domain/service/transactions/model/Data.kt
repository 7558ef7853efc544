/*
 * Keeps the timeline as sorted sections of rows built from TimelineRowBuilder items, and tracks
 * which transaction rows are selected. The constructor builds a row value for each item, sorts the
 * rows, groups them through the group controller, sorts the sections and indexes every row.
 * enableAll, toggleItem, disableAll and applyChanges4 each pass updated items to handleChanges and
 * keep itemsById and checkedIds in step with the new selected flags.
 */
package ru.dalretra.mobile.domain.service.transactions.model

import ru.dalretra.mobile.domain.interactor.timeline.TimelineGroupController
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.OperationMoneyObjects
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineDebtItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedDebtItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedTransactionItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedTransferItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TransactionTransferItem
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.SectionsController
import tableview.IndexPath
import tableview.UpdateBatch

abstract class Data(
    dataList: List<TimelineRowBuilder>,
    private val defaultDate: PlatformDate,
    private val groupController: TimelineGroupController
) : SectionsController<TimelineRowBuilder, TimelineRowValue, TimelineSectionValue, TimelineRow, TimelineSection>() {

    /**
     * Set by enableAll and cleared by toggleItem and disableAll; while it is set, applyChanges4
     * marks inserted and updated transactions as selected.
     */
    var isFiltering = false
        private set

    /**
     * Rows with a uuid are keyed here and rows without one go to itemsByType, which keeps one item
     * per type: among uuid-less rows of the same type, the last one indexed wins.
     */
    private val itemsById = mutableMapOf<String, TimelineRowBuilder>()
    private val itemsByType = mutableMapOf<TimelineRowValue.RowType, TimelineRowBuilder>()
    /**
     * These are the ids of reviewed rows. Each one maps to the model (transaction or reminder
     * marker) that selecting it selects.
     */
    val checkedIds: HashMap<String, Model> = hashMapOf()

    init {
        val rows: List<TimelineRow> =
            dataList.let {
                if (isFiltering)
                    it.map { item -> (item as? TimelineTransaction)?.withSelected(true) ?: item }
                else it
            }.map { TimelineRow(it.createRow(defaultDate), it) }.sortedBy { it.value }

        sections.addAll(groupController.groupRows(rows))
        // Sections and rows are kept sorted because findObject binary-searches both with the same
        // comparison.
        sections.sortBy { it.value }
        // перестроение индекса
        rebuildIndex()
    }

    /**
     * Refills both indexes and checkedIds from the current sections, so afterwards checkedIds
     * holds exactly the transactions whose selected flag is set.
     */
    private fun rebuildIndex() {
        itemsById.clear()
        itemsByType.clear()
        checkedIds.clear()

        sections.forEach { section ->
            section.rows.forEach { row ->
                val value = row.value
                val item = row.item
                value.uuid?.let { itemsById[it] = item } ?: itemsByType.put(value.type, item)
                if (item is TimelineTransaction) {
                    if (item.selected) TransactionSelectionMapper.putModelType(checkedIds, item)
                }
            }
        }
    }

    override fun createRowModel(item: TimelineRowBuilder, value: TimelineRowValue): TimelineRow = TimelineRow(value, item)

    override fun getRowValue(data: TimelineRowBuilder): TimelineRowValue = data.createRow(defaultDate)

    override fun getSectionValue(data: TimelineRowBuilder): TimelineSectionValue =
        groupController.getSectionValue(getRowValue(data))

    override fun createSection(value: TimelineSectionValue): TimelineSection {
        return TimelineSection(value)
    }

    /**
     * Selects every indexed transaction missing from checkedIds; items already checked and other
     * rows add nothing, so a repeated call sends an empty UPDATE list.
     */
    fun enableAll(): UpdateBatch {
        isFiltering = true
        val changes = itemsById.mapNotNull { (id, value) ->
            when (value) {
                is TimelineTransaction -> {
                    if (checkedIds.containsKey(id)) {
                        null
                    } else {
                        value.withSelected(true).also {
                            TransactionSelectionMapper.putModelType(checkedIds, it)
                        }
                    }
                }
                else -> null
            }
        }

        val updateBatch = handleChanges(mapOf(ChangeType.UPDATE to changes.toList()))
        // The selected copies replace the old ones in itemsById only after handleChanges; until
        // then getOldItem still returns the unselected objects for these ids.
        changes.forEach {
            itemsById[it.id] = it
        }
        return updateBatch
    }

    /**
     * Flips one transaction's selection and leaves filtering mode; an unknown id or a
     * non-transaction row returns an empty batch.
     */
    fun toggleItem(id: String): UpdateBatch {
        isFiltering = false
        val item = getOldItem(id, ChangeType.UPDATE) as? TimelineTransaction ?: return UpdateBatch()
        if (item.selected) {
            checkedIds.remove(item.id)
        } else {
            TransactionSelectionMapper.putModelType(checkedIds, item)
        }
        val newItem = item.withSelected(!item.selected)
        val updateBatch = handleChanges(mapOf(ChangeType.UPDATE to listOf(newItem)))
        itemsById[id] = newItem
        return updateBatch
    }

    /**
     * Deselects every checked transaction still found in itemsById, then empties checkedIds; ids
     * whose row is gone are simply dropped.
     */
    fun disableAll(): UpdateBatch {
        isFiltering = false

        val items = checkedIds.keys.mapNotNull {
            (itemsById[it] as? TimelineTransaction)?.withSelected(false)
        }
        val updateBatch = handleChanges(mapOf(ChangeType.UPDATE to items.toList()))
        items.forEach {
            itemsById[it.id] = it
        }
        checkedIds.clear()

        return updateBatch
    }

    /**
     * A missing section yields row -1 and, as the section, the search's negative result
     * -(insertion point) - 1, e.g. -1 when it would come first; a missing row likewise gives a
     * negative row index.
     */
    fun findObject(obj: TimelineRowBuilder): IndexPath {
        val sectionValue = getSectionValue(obj)
        val rowValue = getRowValue(obj)
        val sectionIndex = sections.binarySearch { it.value.compareWithOrder(sectionValue) }
        if (sectionIndex < 0) return IndexPath(-1, sectionIndex)
        val rowIndex = sections[sectionIndex].rows.binarySearch { it.value.compareWithOrder(rowValue) }
        return IndexPath(rowIndex, sectionIndex)
    }

    /**
     * Возвращает список запланированных элементов для конкретного [reminderId]
     */
    fun getItemsForReminder(reminderId: String): Collection<TimelineTransaction> {
        // Only planned transaction, debt and transfer items carry a reminderId; all other items
        // are filtered out.
        return itemsById
            .filterValues {
                when (it) {
                    is TimelinePlannedTransactionItem -> it.reminderId == reminderId
                    is TimelinePlannedDebtItem -> it.reminderId == reminderId
                    is TimelinePlannedTransferItem -> it.reminderId == reminderId
                    else -> false
                }
            }.values.map { it as TimelineTransaction }
    }

    /**
     * Maps each checked id to a money-object type and collects them in a set, so two incomes and a
     * debt give {INCOME, DEBT}; transfers are matched first, a sum of zero or less counts as
     * OUTCOME, and ids with no indexed item are skipped.
     */
    fun getObjectTypes() =
        checkedIds.mapNotNull { (id, _) ->
            when (val value = itemsById[id]) {
                is TransactionTransferItem -> MoneyObject.Type.TRANSFER
                is TimelineDebtItem -> MoneyObject.Type.DEBT
                is OperationMoneyObjects -> if (value.sum.sum.signum() > 0) MoneyObject.Type.INCOME else MoneyObject.Type.OUTCOME
                else -> null
            }
        }.toSet()

    fun applyChanges4(changes: Map<ChangeType, Collection<Any>>): UpdateBatch {
        // Copies each collection into a mutable list so entries can be replaced without altering
        // the caller's data.
        val newChanges = changes.mapValues {
            it.value.toMutableList()
        }
        // при включённом фильтре вставляемые транзакции сразу отмечаются
        if (isFiltering) {
            newChanges[ChangeType.INSERT]?.let { list ->
                for (index in list.indices) {
                    val any = list[index]
                    if (any is TimelineTransaction) {
                        list[index] = any.withSelected(true)
                    }
                }
            }
        }
        // изменение транз
        newChanges[ChangeType.UPDATE]?.let { list ->
            for (index in list.indices) {
                val any = list[index]
                if (any is TimelineTransaction) {
                    // An update for a row already in checkedIds stays selected even when the
                    // incoming object is not, so refreshed data keeps the user's selection.
                    if (checkedIds[any.id] != null || isFiltering) {
                        list[index] = any.withSelected(true)
                    }
                }
            }
        }

        // handleChanges runs on the adjusted lists, and the full rebuild afterwards recomputes
        // checkedIds from the selected flags of whatever rows remain.
        val updateBatch = handleChanges(newChanges)

        // перестроение индекса
        rebuildIndex()

        return updateBatch
    }

    override fun getNewItem(id: Any?, changeType: ChangeType) = id as? TimelineRowBuilder

    /**
     * Resolves the existing item from a builder (by its computed uuid, or by its row type when it
     * has none), an id string, a ManagedObjectId's id or a row type; anything else gives null.
     */
    override fun getOldItem(id: Any?, changeType: ChangeType): TimelineRowBuilder? {
        return when (id) {
            is TimelineRowBuilder -> {
                val value = getRowValue(id)
                val uuid = value.uuid
                if (uuid != null) itemsById[uuid] else itemsByType[value.type]
            }
            is String -> itemsById[id]
            is ManagedObjectId -> itemsById[id.id]
            is TimelineRowValue.RowType -> itemsByType[id]
            else -> null
        }
    }
}
