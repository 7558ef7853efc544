/*
 * Keeps connection list items as sorted table rows and tracks them by item id for change batches
 * and counts. updateItems builds rows from a full list, sorts them and fills sections.
 * computeChanges and applyChanges turn new data into an update batch through the base controller's
 * handleChanges. Both paths rebuild the itemsByUid index from the current rows, and that index
 * backs getOldItem lookups and the warning and prompt counts, so it must be refreshed after every
 * change to sections.
 */
package ru.dalretra.mobile.domain.interactor.accounts.model

import app.accounts.view.ConnectionRowSection
import app.accounts.view.ConnectionSection
import tableview.UpdateBatch
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.RowModel
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.SectionsController

internal class ConnectionsCache : SectionsController<ConnectionListItem, ConnectionRowValue, ConnectionSectionValue, ConnectionRowSection, ConnectionSection>() {
    enum class State {
        EXPANDED, COLLAPSED
    }

    /**
     * Holds the latest item for each itemId and is rebuilt from scratch by indexItems; when two
     * rows share an id, the last row's item is kept.
     */
    private val itemsByUid = hashMapOf<String, ConnectionListItem>()

    var state = State.EXPANDED

    /**
     * Builds a batch from a fresh list. Stored ids missing from newData become DELETE entries as
     * uid strings, items in newData that are equal to a stored item become UPDATE entries, and
     * nothing is inserted.
     */
    fun computeChanges(newData: List<ConnectionListItem>): UpdateBatch {
        val deleted = itemsByUid.keys.minus(newData.map { it.itemId }.toSet())
        val updated = newData.intersect(itemsByUid.values.toSet())
        return applyChanges(mapOf(
            ChangeType.DELETE to deleted.toList(),
            ChangeType.UPDATE to updated.toList(),
            ChangeType.INSERT to emptyList()
        ))
    }

    fun applyChanges(changes: Map<ChangeType, List<Any>>): UpdateBatch {
        val batch = handleChanges(changes)
        // Reindexes after handleChanges so that lookups and counts see the rows as they stand
        // after the batch.
        indexItems(sections.map { it.rows }.flatten())
        return batch
    }

    override fun createRowModel(data: ConnectionListItem, value: ConnectionRowValue): ConnectionRowSection {
        return ConnectionRowSection(value, data)
    }

    override fun getRowValue(data: ConnectionListItem): ConnectionRowValue {
        return when (data) {
            is ConnectionListItem.AddConnectionItem -> ConnectionRowValue(
                ConnectionRowValue.RowType.ADD_CONNECTION
            )
            is ConnectionListItem.ConnectionItem -> ConnectionRowValue(
                ConnectionRowValue.RowType.CONNECTION,
                data.title,
                data.id,
                data.status
            )
            is ConnectionListItem.ConnectionPromptItem -> ConnectionRowValue(
                if (data.promptType == ConnectionListItem.PromptType.DISCONNECTED) ConnectionRowValue.RowType.DISCONNECTED
                else ConnectionRowValue.RowType.PROMPT,
                data.title,
                data.pluginId
            )
        }
    }

    override fun getSectionValue(data: ConnectionListItem): ConnectionSectionValue {
        return ConnectionSectionValue(ConnectionSectionValue.SectionType.NONE)
    }

    override fun createSection(value: ConnectionSectionValue): ConnectionSection {
        return ConnectionSection(value)
    }

    /**
     * Stores the given state, turns every item into a row sorted by its row value, indexes those
     * rows and adds one section for each distinct section value.
     */
    fun updateItems(dataList: List<ConnectionListItem>, state: State) {
        this.state = state
        val rows = dataList.map { createRowModel(it, getRowValue(it)) }.sortedWith(compareBy { it.value })
        indexItems(rows)

        val grouped = rows.groupBy { getSectionValue(it.item) }
        grouped.forEach { (key, value) ->
            val section = createSection(key)
            section.rows.addAll(value)
            sections.add(section)
        }

        // Every item maps to section type NONE, so sorting only matters once sections holds more
        // than one entry.
        if (sections.size > 1) {
            sections.sortWith(compareBy { it.value })
        }
    }

    private fun indexItems(list: List<RowModel<*, *>>) {
        itemsByUid.clear()
        list.forEach { row ->
            val item = row.item as ConnectionListItem
            itemsByUid[item.itemId] = item
        }
    }

    fun countWarnings() = itemsByUid.values.count {
        it is ConnectionListItem.ConnectionItem && (it.status == ConnectionListItem.Status.WARNING || it.status == ConnectionListItem.Status.ERROR || it.status == ConnectionListItem.Status.SUBSCRIPTION_REQUIRED)
    }

    /**
     * DISCONNECTED prompts are counted here too, since they are also ConnectionPromptItem
     * instances.
     */
    fun countPrompts() = itemsByUid.values.count { it is ConnectionListItem.ConnectionPromptItem }

    fun hasConnections() = sections.any { it.rows.any { (it.value as ConnectionRowValue).type == ConnectionRowValue.RowType.CONNECTION } }

    fun getAllItems(): List<ConnectionListItem> = sections.map { it.rows }.flatten().map { it.item as ConnectionListItem }

    /**
     * Accepts either a whole item, looked up by its itemId, or a bare uid string such as those in
     * DELETE lists; any other value yields null.
     */
    override fun getOldItem(uid: Any?, changeType: ChangeType): ConnectionListItem? = when (uid) {
        is ConnectionListItem -> itemsByUid[uid.itemId]
        is String -> itemsByUid[uid]
        else -> null
    }

    override fun getNewItem(data: Any?, changeType: ChangeType) = when (data) {
        is ConnectionListItem -> data
        else -> null
    }
}
