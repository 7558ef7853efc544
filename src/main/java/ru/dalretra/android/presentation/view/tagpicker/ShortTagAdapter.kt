/*
 * Shows a list of tag chips and forwards taps to ShortTagListener. The adapter keeps its own copy
 * of the tags. setTags replaces that copy and redraws everything. setTagsWithBatch replaces it and
 * hands change notification to AccountsBatchUpdater with the given batch.
 */
package ru.dalretra.android.presentation.view.tagpicker

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import mvp.AccountsBatchUpdater
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem
import tableview.UpdateBatch

class ShortTagAdapter(private val listener: ShortTagListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<TagPickerItem.Tag>()

    fun bindShortTag(holder: ShortTagViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ShortTagViewHolder.create(parent)

    fun setTags(tags: MutableList<TagPickerItem.Tag>) {
        items.clear()
        items.addAll(tags)
        notifyDataSetChanged()
    }

    fun setTagsWithBatch(tags: List<TagPickerItem.Tag>, batch: UpdateBatch) {
        items.clear()
        items.addAll(tags)
        // The list already holds the new tags when the batch is applied, so any rebinding it
        // triggers reads the new items.
        AccountsBatchUpdater.applyChanges(batch, this)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only ShortTagViewHolder.
        bindShortTag(holder as ShortTagViewHolder, position)
    }

    interface ShortTagListener {
        fun onTagClick(shortTag: TagPickerItem.Tag)
    }
}
