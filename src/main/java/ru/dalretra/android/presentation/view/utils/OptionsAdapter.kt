/*
 * A RecyclerView adapter for a list of id and name options, built on
 * SelectableRecyclerViewAdapter. Preselected ids are converted to row positions at construction.
 * Rows are inflated from a configurable layout and text view id. Each bind sets the text and then
 * hands checked state and click handling to the base class. Select callbacks, which the base class
 * reports as positions, are translated back to option ids.
 */
package ru.dalretra.android.presentation.view.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import ru.dalretra.android.R

class OptionsAdapter(
    private val items: List<Option>,
    selectedIds: Set<Any> = setOf(),
    multiSelect: Boolean = false,
    private val layoutResId: Int = R.layout.list_item_plugin_connection_preference_list_option,
    private val textViewId: Int = R.id.tvName
) : SelectableRecyclerViewAdapter<OptionsAdapter.OptionViewHolder>(
    multiSelect,
    selectedIds.map {
        /**
         * The first option with a matching id wins. An id that is absent maps to -1, which stays
         * in the selected set but matches no row.
         */
        items.indexOfFirst { option -> option.id == it }
    }.toSet()
) {

    data class Option(val id: Any, val name: String)

    class OptionViewHolder(itemView: View, textViewId: Int) : SelectableViewHolder(itemView) {

        private val textView = itemView.findViewById<TextView>(textViewId)
        /**
         * The icon is read with safe calls below, so a layout without ivCheck still binds.
         */
        private val checkIcon = itemView.findViewById<ImageView>(R.id.ivCheck)

        override fun setChecked(checked: Boolean) {
            super.setChecked(checked)
            // Checked rows get accent text and a visible icon. Unchecked rows use INVISIBLE rather
            // than GONE, so the icon's space is kept.
            if (checked) {
                textView.setTextColor(ContextCompat.getColor(itemView.context, R.color.accent))
                checkIcon?.visibility = View.VISIBLE
            } else {
                textView.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_primary))
                checkIcon?.visibility = View.INVISIBLE
            }
        }

        fun bindText(item: Option) {
            textView.text = item.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return OptionViewHolder(itemView, textViewId)

    }

    // Wraps the caller's listener so it receives items[position].id instead of the position.
    fun setOnSelectListener(listener: (Any) -> Unit) {
        setSelectListener {
            listener.invoke(items[it].id)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.bindText(items[position])
        super.bindSelection(holder, position)
    }

    
}
