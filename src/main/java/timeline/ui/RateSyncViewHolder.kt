/*
 * Timeline card with a mail button. create inflates the card layout, bind leaves the views as they
 * are, and setActionListener makes a mail-button click call the listener's onConfirm.
 */
package timeline.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.timeline.TimelineActionHolder
import ru.dalretra.android.presentation.view.timeline.TimelineActionListener
import ru.dalretra.android.presentation.view.timeline.TimelineViewHolder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder

class RateSyncViewHolder(
    itemView: View
) : TimelineViewHolder(itemView), TimelineActionHolder {

    private val mailButton: View = itemView.findViewById<View>(R.id.btnMail)

    override fun bind(item: TimelineRowBuilder) {
        // No state to bind here
    }

    override fun setActionListener(listener: TimelineActionListener) {
        // Setting a new listener replaces the previous click handler, so only the latest listener
        // is called.
        mailButton.setOnClickListener {
            onMailClick(listener)
        }
    }

    private fun onMailClick(listener: TimelineActionListener) {
        listener.onConfirm()
    }

    companion object {
        private fun createView(parent: ViewGroup): View {
            // attachToRoot is false so the RecyclerView adds the view itself; parent only supplies
            // the layout params.
            return LayoutInflater.from(parent.context).inflate(R.layout.timeline_rate_sync_card, parent, false)
        }

        fun create(parent: ViewGroup): RateSyncViewHolder {
            return RateSyncViewHolder(createView(parent))
        }
    }
}
