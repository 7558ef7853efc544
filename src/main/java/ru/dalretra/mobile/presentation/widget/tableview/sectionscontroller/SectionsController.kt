/*
 * Keeps a sorted list of sections, each with sorted rows, in step with a map of raw changes, and
 * turns each batch of changes into an UpdateBatch for a table view. handleChanges runs every raw
 * object through the abstract hooks and builds row changes whose positions are measured against
 * the sections as they stand before the batch. An old and a new item become one update when their
 * section and row values match, and a move otherwise. The changes are then sorted and walked
 * section by section in applyChanges, which edits sections and rows in place and records the
 * deleted and inserted sections and rows. Every lookup is a binary search, so sections must stay
 * ordered by compareSections and each rows list by compareRows.
 */
package ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller

import kotlin.math.max
import tableview.IndexPath
import tableview.UpdateBatch

abstract class SectionsController<I : Any, RV : Comparable<RV>, SV : Comparable<SV>, R : RowModel<RV, I>, S : SectionModel<SV, *>> {

    /**
     * Ordered by compareSections, with each section's rows ordered by compareRows; handleChanges
     * edits this list in place.
     */
    val sections = mutableListOf<S>()
    var updating = false
        private set

    /**
     * Both lookups return null for "no such item". getOldItem is also called for updates and
     * inserts, and a non-null result there turns the change into an update or a move of the
     * existing row.
     */
    abstract fun getOldItem(item: Any?, changeType: ChangeType): I?
    abstract fun getNewItem(item: Any?, changeType: ChangeType): I?
    abstract fun getRowValue(item: I): RV
    abstract fun getSectionValue(item: I): SV
    abstract fun createRowModel(item: I, value: RV): R
    abstract fun createSection(value: SV): S
    /**
     * Used for binary search and for sorting changes, so an override must match the order the
     * sections are kept in; compareRows has the same rule for rows.
     */
    open fun compareSections(a: SV, b: SV): Int = a.compareTo(b)
    open fun compareRows(a: RV, b: RV): Int = a.compareTo(b)

    /**
     * The unchecked cast assumes every section's rows list holds R models.
     */
    @Suppress("UNCHECKED_CAST")
    private val S.typedRows: MutableList<R>
        get() = rows as MutableList<R>

    @Suppress("NAME_SHADOWING")
    fun handleChanges(changes: Map<ChangeType, List<Any>>): UpdateBatch {
        val rowChanges = mutableListOf<RowChange<R, RV, SV>>()

        // Each change type's list is read in this fixed order, and types absent from the map are
        // skipped.
        for (changeType in arrayOf(ChangeType.DELETE, ChangeType.UPDATE, ChangeType.INSERT)) {
            val changes = changes[changeType] ?: continue
            for (any in changes) {
                val oldItem = getOldItem(any, changeType)
                // A delete with no old item produces nothing; an update or insert with no old item
                // goes on to produce only an insertion.
                if (oldItem == null && changeType == ChangeType.DELETE) {
                    continue
                }

                val delete: RowChange<R, RV, SV>? = oldItem?.let { item ->
                    val itemValue = getRowValue(item)
                    val sectionValue = getSectionValue(item)
                    // binarySearch returns a negative value when the old item's section or row is
                    // not present, so no delete record is made and a later new item becomes a
                    // plain insert.
                    val deleteSectionIndex = sections.binarySearch { compareSections(it.value, sectionValue) }
                    if (deleteSectionIndex < 0) {
                        null
                    } else {
                        val rows = sections[deleteSectionIndex].typedRows
                        val deleteRowIndex = rows.binarySearch { compareRows(it.value, itemValue) }
                        if (deleteRowIndex < 0) {
                            null
                        } else {
                            val oldIndexPath = IndexPath(deleteRowIndex, deleteSectionIndex)
                            RowChange(
                                newSection = false,
                                sectionValue = sectionValue,
                                rowValue = itemValue,
                                changeType = RowChangeType.DELETE,
                                item = sections[deleteSectionIndex].typedRows[deleteRowIndex],
                                oldIndexPath = oldIndexPath,
                                newIndexPath = null
                            )
                        }
                    }
                }

                // Deletes never look up a new item.
                val newItem = if (changeType == ChangeType.DELETE) null else getNewItem(any, changeType)
                val nullableChange: RowChange<R, RV, SV>? = newItem?.let { newItem ->
                    // create new object
                    var newIndexPath: IndexPath
                    val itemValue = getRowValue(newItem)
                    val sectionValue = getSectionValue(newItem)
                    val addSectionIndex = sections.binarySearch { compareSections(it.value, sectionValue) }
                    val newSection: Boolean
                    if (addSectionIndex < 0) {
                        newSection = true
                        // A negative result encodes the insertion point as -(index + 1). For
                        // example, -3 gives section 2, and the new section's first row is at 0.
                        newIndexPath = IndexPath(0, -(addSectionIndex + 1))
                    } else {
                        newSection = false
                        val rowIndex = sections[addSectionIndex].typedRows.binarySearch { compareRows(it.value, itemValue) }
                        // If a row with an equal value already exists, the new row is placed at
                        // that row's index.
                        val addRowIndex = if (rowIndex < 0) -(rowIndex + 1) else rowIndex
                        newIndexPath = IndexPath(addRowIndex, addSectionIndex)
                    }
                    // Same section value and same row value as the removed row: the delete record
                    // is reused as an in-place update that keeps its old path.
                    val nullableChange = delete?.takeIf {
                        compareSections(it.sectionValue, sectionValue) == 0 &&
                            compareRows(it.rowValue, itemValue) == 0
                    }

                    if (nullableChange != null) {
                        // update item
                        nullableChange.item = createRowModel(newItem, itemValue)
                        nullableChange.changeType = RowChangeType.UPDATE
                        nullableChange.rowValue = itemValue
                        nullableChange.sectionValue = sectionValue
                        nullableChange.newIndexPath = newIndexPath
                        // Returns null so the update is recorded only once, through the delete
                        // record.
                        null
                    } else {
                        // Otherwise the old and new positions differ. If there was a delete, the
                        // pair becomes MOVE_OUT at the old path and MOVE_IN at the new one, and
                        // the insert also carries the old path.
                        RowChange(
                            newSection = newSection,
                            sectionValue = sectionValue,
                            rowValue = itemValue,
                            changeType = RowChangeType.INSERT,
                            item = createRowModel(newItem, itemValue),
                            oldIndexPath = delete?.oldIndexPath,
                            newIndexPath = newIndexPath
                        ).also { change ->
                            if (delete != null) {
                                change.changeType = RowChangeType.MOVE_IN
                                delete.changeType = RowChangeType.MOVE_OUT
                            }
                        }
                    }
                }
                delete?.let { change ->
                    rowChanges.add(change)
                }
                nullableChange?.let { change ->
                    rowChanges.add(change)
                }
            }
        }

        sortChanges(rowChanges)
        // Sorting must happen first, because applyChanges groups runs of consecutive changes that
        // share a section value and relies on the order within each run.
        return applyChanges(rowChanges)
    }

    private fun sortChanges(rowChanges: MutableList<RowChange<R, RV, SV>>) {
        rowChanges.sortWith { a, b -> compareChanges(a, b) }
    }

    /**
     * Orders removals by their old path and everything else by its new path, then by section value
     * and row value. On a full tie a removal sorts before an insertion or update.
     */
    private fun compareChanges(a: RowChange<R, RV, SV>, b: RowChange<R, RV, SV>): Int {
        val isRowDeleteA = a.changeType == RowChangeType.DELETE || a.changeType == RowChangeType.MOVE_OUT
        val isRowDeleteB = b.changeType == RowChangeType.DELETE || b.changeType == RowChangeType.MOVE_OUT
        // Removals always carry an old path and other kinds a new path, as handleChanges sets
        // them, so these non-null assertions hold.
        val indexPathA = if (isRowDeleteA) a.oldIndexPath!! else a.newIndexPath!!
        val indexPathB = if (isRowDeleteB) b.oldIndexPath!! else b.newIndexPath!!
        var result = indexPathA.compareTo(indexPathB)
        if (result == 0) {
            result = compareSections(a.sectionValue, b.sectionValue)
        }
        if (result == 0) {
            result = compareRows(a.rowValue, b.rowValue)
        }
        if (result == 0) {
            if (!isRowDeleteA && isRowDeleteB) {
                result = 1
            } else if (isRowDeleteA && !isRowDeleteB) {
                result = -1
            }
        }
        return result
    }

    private fun applyChanges(rowChanges: MutableList<RowChange<R, RV, SV>>): UpdateBatch {
        var section: S? = null
        var sectionIndex = 0
        // Net sections removed (negative) and added (positive) in the groups handled so far; it
        // turns pre-batch section indexes into post-batch ones.
        var sectionDelta = 0
        // Rows inserted, and rows removed (as a negative count), so far within the current
        // section; both are reset per section.
        var rowDeltaIns = 0
        var rowDeltaDel = 0
        // Per-section accumulators. processSection replaces them with new lists rather than
        // clearing them, because insertRowObjects may have become a section's rows.
        var insertRowObjects = mutableListOf<R>()
        var deleteRowIndexes = mutableListOf<Int>()
        var insertRowIndexes = mutableListOf<Int>()
        var deleteRowIndexPaths = mutableListOf<IndexPath>()
        // Batch-wide results collected across all sections.
        val deleteSectionsIndexes = mutableListOf<Int>()
        val insertSections = mutableListOf<S>()
        val insertSectionIndexes = mutableListOf<Int>()
        val deleteIndexPaths = mutableListOf<IndexPath>()
        val updateRowIndexPaths = mutableListOf<IndexPath>()
        val insertRowIndexPaths = mutableListOf<IndexPath>()

        fun processSection() {
            // When every row of a section is removed and nothing is inserted, the whole section is
            // removed and its row deletions are not reported separately.
            if (!updating && section!!.rows.size == deleteRowIndexes.size && insertRowIndexes.size == 0) {
                deleteSectionsIndexes.add(sectionIndex)
                sectionDelta--
            } else if (section!!.rows.size == 0 && insertRowIndexes.size > 0) {
                @Suppress("UNCHECKED_CAST")
                (section as SectionModel<SV, R>).rows = insertRowObjects
                insertSections.add(section!!)
                insertSectionIndexes.add(sectionIndex)
                sectionDelta++
            } else {
                // Otherwise deleted rows are reported at their old paths and the rows list is
                // edited in place.
                if (deleteRowIndexes.size > 0) {
                    deleteIndexPaths.addAll(deleteRowIndexPaths)
                }
                applyRowUpdates(
                    section!!.typedRows,
                    insertRowIndexes,
                    insertRowObjects,
                    deleteRowIndexes
                )
            }
            rowDeltaIns = 0
            rowDeltaDel = 0
            insertRowObjects = mutableListOf()
            deleteRowIndexes = mutableListOf()
            insertRowIndexes = mutableListOf()
            deleteRowIndexPaths = mutableListOf()
        }

        for (it in rowChanges) {
            // A new group starts whenever the section value changes, and the previous group is
            // flushed first.
            if (section == null || compareSections(section!!.value, it.sectionValue) != 0) {
                if (section != null) {
                    processSection()
                }
                if (it.newSection) {
                    section = createSection(it.sectionValue)
                    // Shifted by earlier section changes. For example, an insertion point of 3
                    // with one earlier section removed gives 2.
                    sectionIndex = it.newIndexPath!!.section + sectionDelta
                } else {
                    // Inserts and move-ins use their new path, while removals and updates use
                    // their old path. Both index the pre-batch list, since sections is not edited
                    // until all groups are done.
                    sectionIndex = if (it.changeType == RowChangeType.INSERT || it.changeType == RowChangeType.MOVE_IN) {
                        it.newIndexPath!!.section
                    } else {
                        it.oldIndexPath!!.section
                    }
                    section = sections[sectionIndex]
                }
            }
            when (it.changeType) {
                RowChangeType.DELETE, RowChangeType.MOVE_OUT -> {
                    deleteRowIndexes.add(it.oldIndexPath!!.row)
                    deleteRowIndexPaths.add(it.oldIndexPath!!)
                    rowDeltaDel--
                }
                RowChangeType.UPDATE, RowChangeType.INSERT, RowChangeType.MOVE_IN -> {
                    // The new row is moved back by earlier removals in this section and forward by
                    // earlier insertions. For example, with rows [a, b, c], deleting a (old row 0)
                    // and inserting d at point 2 gives max(0, 2 - 1) + 0 = 1, so the rows become
                    // [b, d, c].
                    val row = max(0, it.newIndexPath!!.row + rowDeltaDel) + rowDeltaIns
                    val newIndexPath = it.newIndexPath!!.section + sectionDelta
                    it.newIndexPath = IndexPath(row, newIndexPath)
                    if (it.changeType != RowChangeType.UPDATE) {
                        // Only inserts and move-ins add objects; an update replaces its row in
                        // place below.
                        insertRowObjects.add(it.item)
                        insertRowIndexes.add(it.newIndexPath!!.row)
                        rowDeltaIns++
                    }
                    // Rows of a new section are not reported one by one; the section insertion
                    // covers them.
                    if (!it.newSection) {
                        if (it.changeType == RowChangeType.UPDATE) {
                            // An update replaces the row at its old index without moving it; the
                            // batch names it at its new index, where the removals and insertions
                            // before it leave it (the adapter applies the updates after those).
                            section!!.typedRows[it.oldIndexPath!!.row] = it.item
                            updateRowIndexPaths += it.newIndexPath!!
                        } else {
                            insertRowIndexPaths.add(it.newIndexPath!!)
                        }
                    }
                }
                else -> {}
            }
        }
        // Flushes the last group, which has no following section change to trigger it.
        section?.let {
            processSection()
        }
        // The sections list itself is changed only now: removals use pre-batch indexes and
        // insertions use the shifted ones.
        applyRowUpdates(sections, insertSectionIndexes, insertSections, deleteSectionsIndexes)
        val updateBatch = UpdateBatch()
        // Each kind of change is added to the batch only when it has entries.
        if (deleteSectionsIndexes.isNotEmpty()) {
            updateBatch.deleteSections(deleteSectionsIndexes)
        }
        if (insertSectionIndexes.isNotEmpty()) {
            updateBatch.insertSections(insertSectionIndexes)
        }
        if (deleteIndexPaths.isNotEmpty()) {
            updateBatch.deleteRows(deleteIndexPaths)
        }
        if (insertRowIndexPaths.isNotEmpty()) {
            updateBatch.insertRows(insertRowIndexPaths)
        }
        if (updateRowIndexPaths.isNotEmpty()) {
            updateBatch.updateRows(updateRowIndexPaths)
        }
        return updateBatch
    }

    private fun <T> applyRowUpdates(
        rows: MutableList<T>,
        updateRowIndexes: List<Int>,
        updateRows: List<T>,
        deleteRowIndexes: List<Int>
    ) {
        // Removing from the highest index down keeps the remaining indexes valid. For example,
        // removing 1 and 3 from [a, b, c, d] gives [a, b, c] and then [a, c].
        deleteRowIndexes.sortedDescending().forEach {
            rows.removeAt(it)
        }
        // Insertions run in list order; each index already counts the insertions before it, so
        // every item lands at its final position.
        updateRowIndexes.forEachIndexed { i, index ->
            rows.add(index, updateRows[i])
        }
    }

}
