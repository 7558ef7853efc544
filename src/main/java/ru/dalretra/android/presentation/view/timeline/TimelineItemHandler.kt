package ru.dalretra.android.presentation.view.timeline

import predicate.Predicate
import ru.dalretra.android.fragments.TimelineFragment
import summary.SummaryHeaderHolder

/**
 * A tap on the income or the outcome of the summary header shows the timeline filtered by it.
 */
class TimelineItemHandler(private val view: TimelineFragment) : TimelineItemListener {
    override fun onItemClick(item: Predicate, headerInfo: SummaryHeaderHolder.SummaryHeaderInfo) {
        view.applyTimelineFilter(item)
    }

    override fun onItemLongClick(item: Predicate, headerInfo: SummaryHeaderHolder.SummaryHeaderInfo) {
        view.applyTimelineFilter(item)
    }
}
