/*
 * Lists option strings as rows with a title and an optional hint, and reports a tapped option
 * through OptionSelectListener.
 */
package ru.dalretra.android.presentation.view.ratesync

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.R

class OptionsAdapter(private val data: List<String>, private val listener: OptionSelectListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val optionText = data[position]
        val tvTitle: TextView = holder.itemView.findViewById(R.id.tvTitle)
        val tvHint: TextView = holder.itemView.findViewById(R.id.tvHint)
        // The last newline splits title from hint: "A\nB\nC" gives title "A\nB" and hint "C";
        // without a newline the hint is hidden.
        val divIndex = optionText.indexOfLast { it == '\n' }

        if (divIndex < 0) {
            tvTitle.text = optionText
            // Visibility is set in both branches because recycled rows may carry the other state.
            tvHint.visibility = View.GONE
        } else {
            tvTitle.text = optionText.subSequence(0, divIndex)
            tvHint.text = optionText.subSequence(divIndex + 1, optionText.length)
            tvHint.visibility = View.VISIBLE
        }

        // The click reports the option at the position bound here; data is only read by this
        // adapter, so that position still matches it.
        holder.itemView.setOnClickListener { listener.onOptionSelected(data[position]) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_rate_sync_option, parent, false)
        return ItemViewHolder(view)
    }

    private class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OptionSelectListener {
        fun onOptionSelected(option: String)
    }

}
