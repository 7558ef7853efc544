/*
 * Timeline header row with a mark-as-viewed button. create inflates the layout and puts a tinted
 * check icon at the button's start. bind stores the row, and setActionListener makes a button
 * click call the listener's onDismiss. Until setActionListener is called, a click does nothing.
 */
package timeline.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import rows.HeaderRow
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.timeline.TimelineActionHolder
import ru.dalretra.android.presentation.view.timeline.TimelineActionListener
import ru.dalretra.android.presentation.view.timeline.TimelineViewHolder
import ru.dalretra.android.widget.Button
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder

class NewTransactionsHeaderViewHolder(
    itemView: View
) : TimelineViewHolder(itemView), TimelineActionHolder {

    private val button: View = itemView.findViewById<View>(R.id.btnMarkAsViewed)
    private var headerItem: HeaderRow? = null

    override fun bind(item: TimelineRowBuilder) {
        // The cast throws ClassCastException if the row is not a HeaderRow.
        headerItem = item as HeaderRow
    }

    override fun setActionListener(listener: TimelineActionListener) {
        button.setOnClickListener {
            onButtonClick(listener)
        }
    }

    private fun onButtonClick(listener: TimelineActionListener) {
        listener.onDismiss()
    }

    companion object {
        private fun createHeaderView(parent: ViewGroup): View {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.timeline_new_transactions_header, parent, false)
            // create may return null, so the tint is skipped by the safe call and a null drawable
            // leaves the button with no start icon.
            val drawable = VectorDrawableCompat.create(view.resources, R.drawable.ic_check, view.context.theme)
            drawable?.setTint(ContextCompat.getColor(parent.context, R.color.button_link))
            // The button is looked up again here because the holder, which caches it in a field,
            // does not exist yet.
            view.findViewById<Button>(R.id.btnMarkAsViewed)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
            return view
        }

        fun create(parent: ViewGroup): NewTransactionsHeaderViewHolder {
            return NewTransactionsHeaderViewHolder(createHeaderView(parent))
        }
    }
}
