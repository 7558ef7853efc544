package timelineviews

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.timeline.TimelineViewHolder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder

/**
 * The empty room under the last row of the timeline, so the add button does not cover it.
 */
class TimelineFooterViewHolder(itemView: View) : TimelineViewHolder(itemView) {
    override fun bind(item: TimelineRowBuilder) = Unit

    companion object {
        fun create(parent: ViewGroup) =
            TimelineFooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.timeline_padding_view, parent, false))
    }
}
