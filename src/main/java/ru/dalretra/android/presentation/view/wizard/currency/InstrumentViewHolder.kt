/*
 * Wraps an InstrumentCell as a selectable list holder. create builds a cell that fills the
 * parent's width and wraps its content in height, bind passes the instrument on to the cell, and
 * setChecked mirrors the holder's checked state onto the cell's selected look.
 */
package ru.dalretra.android.presentation.view.wizard.currency

import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.presentation.view.utils.SelectableRecyclerViewAdapter
import ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentVO

class InstrumentViewHolder(itemView: View) : SelectableRecyclerViewAdapter.SelectableViewHolder(itemView) {
    companion object Factory {
        fun create(parent: ViewGroup): InstrumentViewHolder {
            val view = InstrumentCell(parent.context).apply {
                layoutParams =  ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )

            }
            return InstrumentViewHolder(view)
        }
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        cell.setSelected(checked)
    }

    fun bind(item: InstrumentVO) {
        cell.bind(item)
    }

    /**
     * The cast throws if the holder is built around any other kind of view; create always supplies
     * an InstrumentCell.
     */
    private val cell: InstrumentCell = itemView as InstrumentCell
}
