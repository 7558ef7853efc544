/*
 * Wraps a ParentTagItemView so the adapter can bind a tag group to it and mark it checked. The
 * factory builds the row view in code, with no layout file.
 */
package ru.dalretra.android.presentation.view.parenttagpicker

import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.presentation.view.utils.SelectableRecyclerViewAdapter
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem.TagGroup

class ParentTagViewHolder(itemView: View) : SelectableRecyclerViewAdapter.SelectableViewHolder(itemView) {
    /**
     * The cast needs itemView to be a ParentTagItemView, which create guarantees.
     */
    private val tagView: ParentTagItemView = (itemView as ParentTagItemView)

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        // Setting isSelected goes through the view's setSelected override, which switches the
        // check icon and title colour.
        tagView.isSelected = checked
    }

    fun bindTag(item: TagGroup) {
        tagView.bindTag(item)
    }

    companion object Factory {
        fun create(parent: ViewGroup): ParentTagViewHolder {
            val tagView = ParentTagItemView(parent.context)
            // Rows span the list's width and wrap their height, because a view built in code has
            // no layout params.
            tagView.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return ParentTagViewHolder(tagView)
        }
    }
}
