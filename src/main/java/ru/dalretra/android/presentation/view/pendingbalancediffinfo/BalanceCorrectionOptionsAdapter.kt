/*
 * Shows a single-choice list of option strings and tracks which position is selected. When a row
 * is clicked, the adapter stores that position, rebinds every row so that only the new row is
 * checked, and then reports the position to optionSelectedListener. Each view holder sets its
 * title, then waits for the title's first layout with a non-zero height before it places the check
 * icon.
 */
package ru.dalretra.android.presentation.view.pendingbalancediffinfo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils

class BalanceCorrectionOptionsAdapter(private val options: List<String>, selectedIndex: Int) : RecyclerView.Adapter<BalanceCorrectionOptionsAdapter.OptionViewHolder>() {

    /**
     * Receives the clicked position after selectedIndex has been updated and the rows have been
     * asked to rebind.
     */
    var optionSelectedListener: ((Int) -> Unit)? = null

    /**
     * Starts from the constructor value and is not checked against the list bounds, so an index
     * outside 0 until options.size leaves every row unchecked.
     */
    var selectedIndex = selectedIndex
        private set

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.bindTitle(options[position])
        holder.setChecked(position == selectedIndex)
        holder.bindClickListener {
            selectedIndex = position
            // Rebinding every row clears the check from the previously selected row. If only the
            // clicked row were refreshed, the old check would stay visible.
            notifyItemRangeChanged(0, options.size /* to reflect selected state */)
            optionSelectedListener?.invoke(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_balance_correction_option, parent, false)
        return OptionViewHolder(itemView)
    }

    override fun getItemCount() = options.size

    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.tvTitle)
        private val checkView: ImageView = itemView.findViewById(R.id.ivCheck)

        fun bindTitle(option: String) {
            titleView.text = option
            // A new listener is added on each bind. It stays registered until the title reports a
            // positive measured height, then removes itself so that it runs only once.
            titleView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (titleView.measuredHeight > 0) {
                        titleView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        updateCheckLayout()
                    }
                }
            })
        }

        // Re-anchors the check mark depending on whether it is taller than the measured title
        fun updateCheckLayout() {
            val layoutParams = checkView.layoutParams as ConstraintLayout.LayoutParams
            // If the icon is taller than the title, the icon is constrained to both parent edges.
            // Otherwise it is pinned to the top with a 12dp margin.
            if (checkView.height > titleView.measuredHeight) {
                layoutParams.topToTop = 0
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.topMargin = 0
            } else {
                layoutParams.topToTop = 0
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                layoutParams.topMargin = ZenUtils.dpToPx(12f)
            }
            // Assigning the layout params back makes the changed constraints take effect.
            checkView.layoutParams = layoutParams
        }

        fun bindClickListener(listener: () -> Unit) {
            itemView.setOnClickListener { listener.invoke() }
        }

        fun setChecked(checked: Boolean) {
            // Checked status is carried by the view's selected state, not its visibility.
            checkView.isSelected = checked
        }
    }
}
