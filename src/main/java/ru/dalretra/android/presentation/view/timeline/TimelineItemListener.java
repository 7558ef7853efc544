/*
 * Click and long-click callbacks for a timeline item, each passing the item together with a
 * summary header info object.
 */
package ru.dalretra.android.presentation.view.timeline;

import summary.SummaryHeaderHolder;
import predicate.Predicate;

public interface TimelineItemListener {

    void onItemClick(Predicate item, SummaryHeaderHolder.SummaryHeaderInfo headerInfo);

    void onItemLongClick(Predicate item, SummaryHeaderHolder.SummaryHeaderInfo headerInfo);
}
