/*
 * Shows a fixed list of tag groups as RecyclerView rows, with each row's check state taken from
 * the group's selection flag and taps passed to the given callback.
 */
package ru.dalretra.android.presentation.view.parenttagpicker

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem.TagGroup

class ParentTagAdapter(
    private val tags: List<TagGroup>,
    private val onClickListener: (TagGroup) -> Unit
) : RecyclerView.Adapter<ParentTagViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentTagViewHolder {
        return ParentTagViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return tags.size
    }

    override fun onBindViewHolder(holder: ParentTagViewHolder, position: Int) {
        val tag = tags[position]
        holder.bindTag(tag)
        holder.setChecked(tag.isSelected)

        // The listener is set again on every bind, so a recycled holder reports the group at its
        // current position.
        holder.setOnItemClickListener {
            onClickListener(tag)
        }
    }
}
