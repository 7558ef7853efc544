package ru.dalretra.android.presentation.view.timeline

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder

/**
 * A row of the timeline list: TimelineAdapter binds each row's data to it.
 */
abstract class TimelineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var showCurrencies = true
    abstract fun bind(item: TimelineRowBuilder)
}
