/*
 * Binds a fixed list of InstrumentItem to InstrumentViewHolder rows. It sets each row's selected
 * state from the item and forwards clicks to the given callback with that item. Holders are
 * created through InstrumentViewHolder.create.
 */
package ru.dalretra.android.presentation.view.wizardcurrency

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentItem

class InstrumentsAdapter(
        private val instruments: List<InstrumentItem>,
        private val onClickListener: (InstrumentItem) -> Unit,
) : RecyclerView.Adapter<InstrumentViewHolder>() {
    override fun onBindViewHolder(holder: InstrumentViewHolder, position: Int) {
        val instrument = instruments[position]

        holder.bind(instrument)
        // Selection is applied on every bind because a recycled holder may still show the previous
        // item's state.
        holder.setSelected(instrument.isSelected)
        // The lambda captures the item bound here, so the callback receives the item itself rather
        // than a position.
        holder.setOnClickListener {
            onClickListener.invoke(instrument)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstrumentViewHolder {
        return InstrumentViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return instruments.size
    }
}
