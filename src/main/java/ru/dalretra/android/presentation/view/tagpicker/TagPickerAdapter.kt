/*
 * Turns a flat list of tag groups and tags into RecyclerView rows: groups are packed into rows of
 * `columns` cells, and the tags of the opened group get their own row right below that group's
 * row. updateTags rebuilds every row, then sends insert, remove or change notifications chosen by
 * comparing the new tags row position with the previous one. onBindViewHolder points the tags
 * row's arrow at the opened group's column. setColumns must be called before tags are set for the
 * packing to use it.
 */
package ru.dalretra.android.presentation.view.tagpicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.R
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem
import ru.dalretra.android.presentation.view.tagpicker.PickerRow as TagItemRow
import ru.dalretra.android.presentation.view.tagpicker.BaseTagViewHolder as PickerViewHolder
import ru.dalretra.android.presentation.view.tagpicker.GlobalTagListViewHolder as TagRowViewHolder
import ru.dalretra.android.presentation.view.tagpicker.TagListViewHolder as TagBubbleViewHolder

class TagPickerAdapter(private val listener: TagPickerListener) : RecyclerView.Adapter<PickerViewHolder>() {
    private val rows = ArrayList<TagItemRow>()
    private var tags: List<TagPickerItem>? = null
    private var columns = 1
    /**
     * Position of the inserted tags row, or -1 when no group is open.
     */
    private var selectedGroupIndex = -1
    /**
     * True while a tags row announced with notifyItemInserted is on screen, so the next update
     * knows to announce its removal.
     */
    private var pendingGroupSelection = false

    fun setTags(tags: List<TagPickerItem>) {
        updateTags(tags)
    }

    private fun updateTagsInternal(tags: List<TagPickerItem>, activeIndex: Int) {
        updateTags(tags, activeIndex)
    }

    private fun updateTags(tags: List<TagPickerItem>, activeIndex: Int = -1) {
        rows.clear()
        this.tags = tags
        // Group i goes to row i / columns, with a new row started at each multiple of columns:
        // with columns = 3, groups 0-2 fill row 0 and groups 3-5 fill row 1. A columns value of
        // zero throws on the modulo.
        tags
            .filterIsInstance<TagPickerItem.TagGroup>()
            .forEachIndexed { i, t ->
                if (i % columns == 0) {
                    rows.add(TagItemRow.TagGroupsRow(ArrayList<TagPickerItem.TagGroup>()))
                }
                (rows[i / columns] as TagItemRow.TagGroupsRow).tags.add(t)
            }
        // When the groups fill the last row exactly, including the case of zero groups, one empty
        // group row is appended, so 6 groups in 3 columns give three rows.
        if (tags.filterIsInstance<TagPickerItem.TagGroup>().size % columns == 0) {
            rows.add(TagItemRow.TagGroupsRow(ArrayList<TagPickerItem.TagGroup>()))
        }
        val children = tags.filterIsInstance<TagPickerItem.Tag>()
        if (children.isNotEmpty()) {
            val group = children.first().parentKey
            // If no row holds the parent key, indexOfFirst yields -1 and the tags row goes to
            // position 0.
            val groupRowIndex = rows.indexOfFirst { row -> row is TagItemRow.TagGroupsRow && row.tags.any { tag -> tag.id == group } }
            // The row with the group's tags goes right below the row holding that group
            val tagsRowIndex = groupRowIndex + 1
            rows.add(tagsRowIndex, TagItemRow.TagsRow(children.filter { it.id != it.parentKey }, group))
            // A new position means a different group was opened, so the old row is removed and the
            // new one inserted. The same position only refreshes the group row above and the tags
            // row.
            if (selectedGroupIndex != tagsRowIndex) {
                if (pendingGroupSelection) {
                    notifyItemRemoved(selectedGroupIndex)
                }
                notifyItemInserted(tagsRowIndex)
                selectedGroupIndex = tagsRowIndex
                pendingGroupSelection = true
            } else {
                notifyItemChanged(selectedGroupIndex - 1)
                notifyItemChanged(selectedGroupIndex)
            }
        } else {
            // No tags means the group was closed: the row above, the active cell and the tags row
            // are updated. If no tags row was showing, the whole list reloads.
            if (pendingGroupSelection) {
                pendingGroupSelection = false
                notifyItemChanged(selectedGroupIndex - 1)
                if (activeIndex != -1) {
                    notifyItemChanged(activeIndex)
                }
                notifyItemRemoved(selectedGroupIndex)
            } else {
                notifyDataSetChanged()
            }
            selectedGroupIndex = -1
        }
        // setTags passes -1, so every row is refreshed after the targeted notifications.
        if (activeIndex == -1) {
            notifyItemRangeChanged(0, itemCount)
        }
    }

    override fun onBindViewHolder(holder: PickerViewHolder, position: Int) {
        val row = rows[position]
        holder.bind(row, listener)
        if (row is TagItemRow.TagsRow) {
            val group = row.groupId
            // Relies on a tags row always following its group row. The result is the opened
            // group's column, or -1 if the group is not in that row.
            val index = (rows[position - 1] as TagItemRow.TagGroupsRow).tags.indexOfFirst { it.id == group }
            if (holder is TagBubbleViewHolder) (holder).setArrowPosition(index)
        }
    }

    interface TagPickerListener {
        fun onTagGroupSelected(tag: TagPickerItem.Tag)

        fun onTagClicked(group: TagPickerItem.TagGroup, position: Int)

        fun onGroupSelected(groupId: String?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickerViewHolder {
        val view: View
        when (viewType) {
            // View type 0 builds the grid-row holder and 1 the tag-bubble holder, both given the
            // current columns. Any other type throws.
            0 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_tag_row, parent, false)
                return TagRowViewHolder(view, columns)
            }
            1 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_tag_bubble, parent, false)
                return TagBubbleViewHolder(view, columns)
            }
            else -> throw NotImplementedError()
        }
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = rows[position].type

    fun setColumns(columns: Int) {
        this.columns = columns
    }

    fun setTagsAt(tags: List<TagPickerItem>, activeIndex: Int) {
        updateTagsInternal(tags, activeIndex)
    }

    companion object
}
