/*
 * Keeps the state of a two-level tag picker and turns each user action into row changes for two
 * table views. It holds tag groups, the one group whose children are expanded, and a short list of
 * selected tags. setTags loads the data, and buildFullList derives a flat list of group rows with
 * the expanded group's children after its row. toggleTag, selectTag, deselectTag and
 * applyTagSelection change the selection and return Updates holding new lists plus UpdateBatch row
 * indices. buildUpdateBatch is the only place that changes the expanded group. selectTag and
 * deselectTag dereference tagsByGroup with !!, so setTags must run before them.
 */
package ru.dalretra.mobile.domain.interactor.tagpicker

import tableview.IndexPath
import tableview.UpdateBatch
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem.Tag
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem.TagGroup
import app.suggest.SuggestParams

class TagPickerCache {
    /**
     * Maps keyed by parent key; setTags drops the null key that holds the top-level groups. A
     * group's map can hold the group's own tag under the group's id beside its children, and that
     * entry decides whether the group counts as selected.
     */
    private var tagsByGroup: Map<String?, Map<String, Tag>>? = null
    /**
     * Id of the group whose children are expanded in the full list, or null when all groups are
     * collapsed; only buildUpdateBatch assigns it.
     */
    private var selectedKey: String? = null
    private var allTags: List<TagGroup>? = null
    /**
     * When set, toggleTag rewrites its tag ids to match the short list after every toggle.
     */
    private var filterParams: SuggestParams? = null
    /**
     * Selected tags in the order they were added; short-list row indices are positions in this
     * list.
     */
    private val shortList: MutableList<Tag> = mutableListOf()
    /**
     * In setTags, a group whose id equals a pinned tag's parent or id is marked suggested.
     */
    private var pinnedTags: MutableList<Tag> = mutableListOf<Tag>()

    /**
     * Result of one action, with lists and batches for the short list and the full list; null
     * means that side is unchanged.
     */
    data class Updates(
        val shortList: List<Tag>? = null,
        val shortListBatch: UpdateBatch? = null,
        val fullList: List<TagPickerItem>? = null,
        val fullListBatch: UpdateBatch? = null,
    ) {
        // Each index list is concatenated, first then second, and stays null only when both sides
        // are null; reloadAll is set if either side has it. Example: first.insert [0] and
        // second.insert null give [0].
        private fun mergeBatches(first: UpdateBatch?, second: UpdateBatch?): UpdateBatch? {
            if (first == null) return second
            if (second == null) return first
            val merged = UpdateBatch()
            merged.reloadAll = first.reloadAll || second.reloadAll
            merged.reload =
                if (first.reload == null && second.reload == null) null
                else ArrayList((first.reload ?: emptyList()) + (second.reload ?: emptyList()))
            merged.insert =
                if (first.insert == null && second.insert == null) null
                else ArrayList((first.insert ?: emptyList()) + (second.insert ?: emptyList()))
            merged.delete =
                if (first.delete == null && second.delete == null) null
                else ArrayList((first.delete ?: emptyList()) + (second.delete ?: emptyList()))
            merged.move =
                if (first.move == null && second.move == null) null
                else ArrayList((first.move ?: emptyList()) + (second.move ?: emptyList()))
            merged.update =
                if (first.update == null && second.update == null) null
                else ArrayList((first.update ?: emptyList()) + (second.update ?: emptyList()))
            return merged
        }

        // Non-null lists from b replace this one's, and batches are combined, so a selection
        // update and an expansion update become one result.
        fun merge(b: Updates) =
            Updates(
                shortList = b.shortList ?: this.shortList,
                shortListBatch = mergeBatches(shortListBatch, b.shortListBatch),
                fullList = b.fullList ?: this.fullList,
                fullListBatch = mergeBatches(fullListBatch, b.fullListBatch),
            )
    }

    /**
     * Builds one TagGroup per top-level tag, selected when the group's own entry in its map is
     * selected; a null title makes the !! throw.
     */
    fun setTags(tags: Map<String?, Map<String, Tag>>) {
        val tagsDict = tags.toMutableMap()
        val groups: MutableList<TagGroup>
        val topLevelMap = tagsDict[null]
        if (topLevelMap != null) {
            groups = topLevelMap.map { (id, tag) ->
                val childrenMap = tagsDict[id]
                val isSelected = childrenMap?.get(id)?.selected == true
                TagGroup(
                    id,
                    tag.title!!,
                    tag.icon,
                    tag.color,
                    isSelected,
                )
            }.toMutableList()
        } else {
            groups = mutableListOf<TagGroup>()
        }
        // Without this removal the top-level map would look like a group in child counts and
        // lookups.
        tagsDict.remove(null)

        pinnedTags.forEach { pinned ->
            val group = groups.firstOrNull { it.id == pinned.parent || it.id == pinned.id }
            group?.suggested = true
        }
        this.allTags = groups
        this.tagsByGroup = tagsDict
    }

    /**
     * Each call writes isParent and selectedChildrenCount into the shared TagGroup objects of
     * allTags, then returns a new list. Groups whose map has only one entry get no count.
     */
    fun buildFullList(): List<TagPickerItem> {
        val childrenCounts = HashMap<String, Int>()
        tagsByGroup?.forEach { (k, v) ->
            if (v.values.size > 1) {
                // The group's own entry has id equal to parentKey and is not counted. Example: a
                // map of the selected group itself, selected a and unselected b gives 1.
                childrenCounts[k.toString()] = v.values.count { it.selected && it.id != it.parentKey }
            }
        }
        val tags = allTags ?: return emptyList()
        for (item in tags) {
            if (childrenCounts.containsKey(item.id)) {
                item.isParent = true
                item.selectedChildrenCount = childrenCounts[item.id]!!
            }
        }

        val list = tags.toMutableList<TagPickerItem>()
        val key = selectedKey ?: return list
        val extraList = tagsByGroup?.get(key)?.values?.toList() ?: return list
        // Children are sorted by parent, with null as "", then by title, so an entry without a
        // parent comes first. If the key matches no group, the index is -1 and the children go to
        // the top.
        val groupIndex = tags.indexOfFirst { it.id == key }
        // children of the expanded group go right after it
        list.addAll(groupIndex + 1, extraList.sortedWith(compareBy<Tag>({ it.parent ?: "" }, { it.title })))
        return list
    }

    /**
     * Returns a copy, so callers cannot change the cache's list.
     */
    fun getShortList(): List<Tag> {
        return shortList.toList()
    }

    fun getSelectedTags(): List<Tag> {
        return shortList.toList()
    }

    /**
     * Multi-select toggle: the stored instance of the tag is updated when found, and its new state
     * is the opposite of the passed tag's selected flag.
     */
    fun toggleTag(tag: Tag, vibrate: Boolean = false): Updates {
        var selectedTag = tag
        val childTag = tagsByGroup?.get(tag.parentKey)?.get(tag.id)
        if (childTag != null) selectedTag = childTag
        val groupTag = allTags?.firstOrNull { it.id == tag.parentKey }
        val shortListBatch = UpdateBatch()
        selectedTag.selected = !tag.selected

        // Counted after the flip, so it already includes this tag.
        val selectedChildrenCount = tagsByGroup?.get(groupTag?.id)?.values?.filter { it.selected }?.filter { it.parent != null }?.size

        if (selectedTag.selected) {
            shortList.add(selectedTag)
            // Example: shortList [P] and selecting child c of P give [P, c] with insert 1. P is
            // then deleted at 0, leaving [c], and the insert becomes 0.
            shortListBatch.insert = arrayListOf(IndexPath(shortList.lastIndex, 0))

            // Selecting a child drops its parent from the short list; the insert index is taken
            // again after this removal, as insertions are at the new rows.
            val parentIndex = shortList.indexOfFirst { it.id == tag.parent }
            if (parentIndex != -1) {
                shortListBatch.delete = arrayListOf(IndexPath(parentIndex, 0))
                shortList.removeAt(parentIndex)
                shortListBatch.insert = arrayListOf(IndexPath(shortList.lastIndex, 0))
            }
        } else {
            val index = shortList.indexOfFirst { it.id == tag.id }
            if (index != -1) {
                shortListBatch.delete = arrayListOf(IndexPath(index, 0))
                shortList.removeAt(index)
            }
        }
        // Keeps the filter's tag ids in step with the short list.
        val params = this.filterParams
        if (params != null) {
            this.filterParams = params.copy(
                tag = shortList.map { it.id }
            )
        }

        // A full-list batch is built only when the tag's parentKey names a known group.
        val parentShortListBatch = if (groupTag != null) {
            val batch = UpdateBatch()
            // On a vibrate toggle that leaves no child selected, the expanded group collapses and
            // its child rows are deleted; buildUpdateBatch(null) also clears selectedKey. The
            // entry under tag.parent in the tag's group map is then deselected.
            if (vibrate && selectedChildrenCount == 0) {
                if (selectedKey == groupTag.id) {
                    batch.delete = buildUpdateBatch(null).delete
                }
                tagsByGroup?.get(tag.parentKey)?.get(tag.parent)?.selected = false
            }
            // Built after any collapse, so the reload indices point into the list as it now
            // stands.
            val list = buildFullList()
            val index = list.indexOfFirst { it is Tag && it.id == tag.id }
            batch.reload = ArrayList()
            if (index > -1) {
                batch.reload!!.add(IndexPath(index, 0))
            }
            if (tag.parent == null) {
                // A top-level tag flips its group row, except in the expanded group, where the row
                // ends unselected.
                groupTag.selected = if (selectedKey != tag.id) {
                    !groupTag.selected
                } else {
                    false
                }
            } else {
                groupTag.selected = false
            }
            batch.reload!!.add(IndexPath(list.indexOfFirst { it is TagGroup && it.id == groupTag.id }, 0))
            batch
        } else {
            null
        }
        // buildFullList runs again so the returned list reflects the group row's new selected
        // flag.
        return Updates(getSelectedTags(), shortListBatch, buildFullList(), parentShortListBatch)
    }

    fun setShortList(tags: Collection<Tag>) {
        this.shortList.clear()
        this.shortList.addAll(tags)
    }

    fun setFilterParams(params: SuggestParams) {
        this.filterParams = params
    }

    /**
     * allChildrenUnselected is true when any child is selected, false when none is, and null when
     * the group has no map.
     */
    fun deselectTag(tag: TagGroup): Updates {
        var selectedTag: TagGroup? = tag
        var updates = Updates()
        val allChildrenUnselected = tagsByGroup!![tag.id]?.values?.filter { it.parent != null }?.any { it.selected }
        // A group whose map holds one entry has no children to expand, so its tag is toggled and
        // nothing expands.
        if (tagsByGroup!![tag.id]?.size == 1) {
            // tag without children -> just toggle selection
            updates = toggleTag(tagsByGroup!!.getValue(tag.id).values.first())
            selectedTag = null
        } else if (tag.id != selectedKey) {
            // The group's own entry is toggled only when no child and not the group is selected;
            // the group stays the target, so it expands.
            if (allChildrenUnselected == false && !tag.selected) {
                updates = toggleTag(tagsByGroup!!.getValue(tag.id).getValue(tag.id))
            }
        } else {
            if (allChildrenUnselected == false) {
                updates = toggleTag(tagsByGroup!!.getValue(tag.id).getValue(tag.id))
            }
            // the expanded group collapses
            selectedTag = null
        }
        // An expansion batch is added only when the target differs from the expanded group.
        // Example: collapsing g turns its child rows into deletes.
        val batchUpdates = if (selectedKey != selectedTag?.id) {
            val batch = buildUpdateBatch(selectedTag)
            Updates(
                fullList = buildFullList(),
                fullListBatch = batch,
            )
        } else {
            Updates()
        }
        return updates.merge(batchUpdates)
    }

    // Expands the children of [tag] instead of the current group and reports the removed and inserted rows
    private fun buildUpdateBatch(tag: TagGroup?): UpdateBatch {
        val list = buildFullList().toMutableList()
        val selfTagGroupCells = mutableListOf<Int>()
        if (selectedKey != null) {
            list.forEachIndexed { i, tl -> if (tl is Tag) selfTagGroupCells.add(i) }
        }
        // Set between the two list builds, so the second build shows the new expansion.
        selectedKey = tag?.id
        val newTagGroupCells = mutableListOf<Int>()
        val selfIdxs = mutableListOf<Int>()
        if (selectedKey != null) {
            buildFullList().forEachIndexed { i, tl -> if (tl is Tag) newTagGroupCells.add(i) }
        }

        val batch = UpdateBatch()
        // selfIdxs is never filled, so reload is always empty here.
        batch.reload = ArrayList(selfIdxs.map { IndexPath(it, 0) })
        batch.insert = ArrayList(newTagGroupCells.map { IndexPath(it, 0) })
        batch.delete = ArrayList(selfTagGroupCells.map { IndexPath(it, 0) })
        return batch
    }

    fun getFilterParams(): SuggestParams? {
        return this.filterParams
    }

    /**
     * Single-select counterpart of deselectTag; in the expanded group's branch the selection is
     * applied even when a child is selected.
     */
    fun selectTag(tag: TagGroup): Updates {
        var selectedTag: TagGroup? = tag
        var updates = Updates()
        val allChildrenUnselected = tagsByGroup!![tag.id]?.values?.filter { it.parent != null }?.any { it.selected }
        if (tagsByGroup!![tag.id]?.size == 1) {
            // tag without children -> just select it
            updates = applyTagSelection(tagsByGroup!!.getValue(tag.id).values.first())
            selectedTag = null
        } else if (tag.id != selectedKey) {
            if (allChildrenUnselected == false && !tag.selected) {
                updates = applyTagSelection(tagsByGroup!!.getValue(tag.id).getValue(tag.id))
            }
        } else {
            updates = applyTagSelection(tagsByGroup!!.getValue(tag.id).getValue(tag.id))
            // the expanded group collapses
            selectedTag = null
        }

        val newUpdates = if (selectedKey != selectedTag?.id) {
            val batch = buildUpdateBatch(selectedTag)
            Updates(
                fullList = buildFullList(),
                fullListBatch = batch,
            )
        } else {
            Updates()
        }
        return updates.merge(newUpdates)
    }

    /**
     * Single selection: every tag in the short list and its group row is deselected and its row
     * reloaded, then the short list holds only the new tag. Those reload indices are taken before
     * any collapse.
     */
    fun applyTagSelection(tag: Tag): Updates {
        val batch = UpdateBatch()
        batch.reload = ArrayList()
        shortList.forEach { shortTag ->
            tagsByGroup?.get(shortTag.parentKey)?.get(shortTag.id)?.selected = false
            allTags?.firstOrNull { it.id == shortTag.parentKey }?.selected = false
            batch.reload!!.add(IndexPath(buildFullList().indexOfFirst { (it as? TagGroup)?.id == shortTag.parentKey }, 0))
        }
        // The stored instance is preferred, and the passed tag is used when none is found.
        val insertTags = tagsByGroup?.get(tag.parentKey)?.get(tag.id) ?: tag
        val groupTag = allTags?.firstOrNull { it.id == tag.parentKey }
        insertTags.selected = true
        this.shortList.indexOfFirst { it.id == tag.parent }.let {
            if (it != -1) {
                this.shortList.removeAt(it)
            }
        }
        this.shortList.clear()
        this.shortList.add(insertTags)
        // Counted after the new tag is marked selected.
        val selectedChildrenCount = tagsByGroup?.get(groupTag?.id)?.values?.filter { it.selected }?.filter { it.parent != null }?.size
        if (groupTag != null) {
            // Selecting inside the expanded group collapses it and clears selectedKey.
            if (selectedKey == groupTag.id) {
                batch.delete = buildUpdateBatch(null).delete
            }
            val list = buildFullList()
            val index = list.indexOfFirst { it is Tag && it.id == tag.id }
            if (index > -1) {
                batch.reload!!.add(IndexPath(index, 0))
            }
            if (tag.parent == null) {
                groupTag.selected = !groupTag.selected
            } else {
                // For a child tag, the group row is selected only when no child counts as
                // selected.
                groupTag.selected = selectedChildrenCount == 0
            }
            batch.reload!!.add(IndexPath(list.indexOfFirst { it is TagGroup && it.id == groupTag.id }, 0))
        }
        // No short list is returned, so merge keeps the other side's short list and getShortList
        // gives the current one.
        val updates = Updates(
            fullList = buildFullList(),
            fullListBatch = if (groupTag != null) batch else null,
        )
        return updates
    }
}

// The batch names this cache was written with, over tableview.UpdateBatch's lists.
private var UpdateBatch.reload: MutableList<IndexPath>?
    get() = updated
    set(value) { updated = value }
/**
 * Shares UpdateBatch.updated with reload, so writing either property replaces the other's list.
 */
private var UpdateBatch.update: MutableList<IndexPath>?
    get() = updated
    set(value) { updated = value }
private var UpdateBatch.insert: MutableList<IndexPath>?
    get() = inserted
    set(value) { inserted = value }
private var UpdateBatch.delete: MutableList<IndexPath>?
    get() = deleted
    set(value) { deleted = value }
private var UpdateBatch.move: MutableList<IndexPath>?
    get() = moved
    set(value) { moved = value }
