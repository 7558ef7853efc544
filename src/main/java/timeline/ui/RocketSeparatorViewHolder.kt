/*
 * Separator row that ignores the row it is given. Each bind makes the rocket layout visible and
 * sets the title to the timeline_planned string, so a recycled holder always looks the same.
 */
package timeline.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.timeline.TimelineViewHolder
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder

class RocketSeparatorViewHolder(
    itemView: View
) : TimelineViewHolder(itemView) {

    private val rocketLayout: ViewGroup = itemView.findViewById<ViewGroup>(R.id.rocket_layout)
    private val titleView: TextView = itemView.findViewById<TextView>(R.id.title)

    override fun bind(item: TimelineRowBuilder) {
        // Always shown
        rocketLayout.visibility = View.VISIBLE
        titleView.setText(R.string.timeline_planned)
    }

    companion object {
        private fun createView(parent: ViewGroup): View {
            // The view is not attached here; the RecyclerView adds it, and parent only supplies
            // the layout params.
            return LayoutInflater.from(parent.context).inflate(R.layout.timeline_rocket_separator, parent, false)
        }

        fun create(parent: ViewGroup): RocketSeparatorViewHolder {
            return RocketSeparatorViewHolder(createView(parent))
        }
    }
}
