/*
 * Extends Data with the filter, optional group predicate and display flags tied to a timeline.
 * Rows, default date and group controller go straight to the Data constructor, and the extra
 * values are exposed read-only.
 */
package ru.dalretra.mobile.domain.service.transactions.model

import ru.dalretra.mobile.domain.interactor.timeline.TimelineGroupController
import ru.dalretra.mobile.domain.model.predicate.OperationPredicate
import ru.dalretra.mobile.platform.PlatformDate
import predicate.Predicate

class FilteredTimelineData(dataList: List<TimelineRowBuilder>,
                              defaultDate: PlatformDate,
                              groupController: TimelineGroupController,
                              val filter: OperationPredicate,
                              val groupSettings: Predicate?,
                              val isShowEmpty: Boolean,
                              val isExpanded: Boolean,
                              val isEditable:Boolean)
    : Data(dataList, defaultDate, groupController)
