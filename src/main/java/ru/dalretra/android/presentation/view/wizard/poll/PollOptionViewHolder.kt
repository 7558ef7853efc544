/*
 * Holds one poll option row, made of a title text and a check view. The check view's selected flag
 * follows the row's checked state. create inflates the row layout, and bind fills in only the
 * text.
 */
package ru.dalretra.android.presentation.view.wizard.poll

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.utils.SelectableRecyclerViewAdapter
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.data.dto.Poll

class PollOptionViewHolder(itemView: View) : SelectableRecyclerViewAdapter.SelectableViewHolder(itemView) {
    private val title: TextView
    private val check: View

    init {
        title = itemView.findViewById(R.id.tvTitle)
        check = itemView.findViewById(R.id.ivCheck)
    }

    override fun setChecked(selected: Boolean) {
        super.setChecked(selected)
        // The base class records the flag first, then the check view's selected state is set to
        // match, so its look follows the checked state.
        check.isSelected = selected
    }

    /**
     * Sets only the text; the check mark follows selection through setChecked, not the
     * bound item.
     */
    fun bind(item: Poll.Option) {
        title.text = item.text
    }

    companion object {
        fun create(parent: ViewGroup): PollOptionViewHolder {
            // attachToRoot is false because RecyclerView adds item views to the parent itself, and
            // only the parent's layout params are taken here.
            val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
            return PollOptionViewHolder(view)
        }

        /**
         * Read through a getter, so each create resolves the row layout id directly.
         */
        private val layoutRes: Int
            private get() = R.layout.list_item_wizard_poll_option
    }
}
