/*
 * Common base for tag picker row holders, so one adapter can bind any PickerRow with its listener.
 */
package ru.dalretra.android.presentation.view.tagpicker

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseTagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(tags: PickerRow, listener: TagPickerAdapter.TagPickerListener)
}
