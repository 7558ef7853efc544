package timelineviews

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.timeline.TimelineActionHolder
import ru.dalretra.android.presentation.view.timeline.TimelineActionListener
import ru.dalretra.android.presentation.view.timeline.TimelineViewHolder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder

/**
 * The row under imported transactions: its button confirms, its close button dismisses.
 */
class BankConnectionViewHolder(itemView: View) : TimelineViewHolder(itemView), TimelineActionHolder {
    private val connectButton: View = itemView.findViewById(R.id.btnConnect)
    private val closeButton: View = itemView.findViewById(R.id.btnClose)

    override fun bind(item: TimelineRowBuilder) = Unit

    override fun setActionListener(listener: TimelineActionListener) {
        connectButton.setOnClickListener { listener.onConfirm() }
        closeButton.setOnClickListener { listener.onDismiss() }
    }

    companion object {
        fun create(parent: ViewGroup) =
            BankConnectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_timeline_banner_connect, parent, false))
    }
}
