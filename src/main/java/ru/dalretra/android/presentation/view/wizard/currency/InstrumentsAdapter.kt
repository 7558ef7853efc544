/*
 * Feeds a fixed list of instruments into InstrumentViewHolder rows and reports each tap on a row
 * to the given callback, passing that row's instrument.
 */
package ru.dalretra.android.presentation.view.wizard.currency

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentVO

class InstrumentsAdapter(
    private val instruments: List<InstrumentVO>,
    private val onClickListener: (InstrumentVO) -> Unit
) : RecyclerView.Adapter<InstrumentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstrumentViewHolder {
        return InstrumentViewHolder.create(parent)
     }

    override fun getItemCount(): Int = instruments.size

    override fun onBindViewHolder(holder: InstrumentViewHolder, position: Int) {
        val instrument = instruments[position]
        holder.bind(instrument)
        // Checked state is set on every bind because holders are recycled, so a reused row must
        // not keep the previous item's check mark.
        holder.setChecked(instrument.isSelected)
        holder.setOnItemClickListener { onClickListener.invoke(instrument) }
    }
}
