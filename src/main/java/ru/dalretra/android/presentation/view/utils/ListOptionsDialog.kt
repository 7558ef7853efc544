/*
 * Shows a titled bottom-sheet list of options, with a check mark beside each selected one. The
 * dialog inflates its layout, connects a RecyclerView to OptionsAdapter, and dismisses itself
 * after passing the clicked index to selectListener. The adapter changes the shared Option objects
 * in place so that only the clicked one stays selected. After the first layout, if exactly one
 * option is selected and it lies past the fully visible rows, the list scrolls to it and the sheet
 * expands.
 */
package ru.dalretra.android.presentation.view.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import ru.dalretra.android.R
import ru.dalretra.android.widget.ImageView
import ru.dalretra.android.widget.TextView

class ListOptionsDialog(
        context: Context,
        title: String,
        data: List<Option>,
        selectListener: (Int) -> Unit
) : BottomSheetDialog(context, R.style.BlueTheme_BottomSheetDialog) {
    init {
        // Inflated with the dialog's own themed context
        @SuppressLint("InflateParams") val view = View.inflate(this.context, R.layout.dialog_plugin_connection_preference_list_options, null)
        setContentView(view)
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        tvTitle.text = title
        val layoutManager: LinearLayoutManager = LinearLayoutManager(context)
        val rvListOptions: RecyclerView = view.findViewById(R.id.rvListOptions)
        rvListOptions.layoutManager = layoutManager
        // The adapter calls this after it has updated the selection, so selectListener sees the
        // new state before the dialog closes.
        rvListOptions.adapter = OptionsAdapter(data) {
            selectListener(it)
            dismiss()
        }
        // Scroll to the only selected option and open the sheet fully
        rvListOptions.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself first, so the scroll-and-expand check runs only on
                // the first layout change.
                v.removeOnLayoutChangeListener(this)
                // True only when exactly one option is selected and its index is greater than the
                // last fully visible position. For example, selected index 12 with rows 0..7
                // visible gives true, and index 5 gives false.
                val selectedOptionIndex = data.filter { it.selected }.size == 1
                        && data.indexOfFirst { it.selected } > layoutManager.findLastCompletelyVisibleItemPosition()
                if (selectedOptionIndex) {
                    layoutManager.scrollToPositionWithOffset(data.indexOfFirst { it.selected }, 0)
                    // Expands this dialog's sheet directly, without waiting for a show callback.
                    ExpandOnShowListener.onShow(this@ListOptionsDialog)
                }
            }
        })
    }

    private class OptionsAdapter(
            private val options: List<Option>,
            private val selectListener: (Int) -> Unit
    ) : RecyclerView.Adapter<OptionViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            return OptionViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.list_item_plugin_connection_preference_list_option, parent, false))
        }

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            holder.bind(options[position])
            holder.itemView.setOnClickListener {
                // Every option is overwritten, so after a click exactly one is selected, whatever
                // the starting state.
                options.forEachIndexed { index, option ->
                    option.selected = index == position
                }
                // Rebinds all rows because both the old and the new check marks change.
                notifyDataSetChanged()
                selectListener(position)
            }
        }

        override fun getItemCount(): Int = options.size
    }

    private class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Option) {
            val tvName: TextView = itemView.findViewById(R.id.tvName)
            tvName.text = item.name
            val ivCheck: ImageView = itemView.findViewById(R.id.ivCheck)
            // INVISIBLE keeps the icon's space, so row layout does not shift.
            ivCheck.visibility = if (item.selected) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * selected is a var because the adapter flips it in place.
     */
    data class Option(val name: String, var selected: Boolean)
}
