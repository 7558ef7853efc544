/*
 * Data for sectioned timelines, with a query that gathers the source builders of notification and
 * banner rows across all sections.
 */
package ru.dalretra.mobile.domain.service.transactions.model

import ru.dalretra.mobile.domain.interactor.timeline.TimelineGroupController
import ru.dalretra.mobile.platform.PlatformDate

class TimelineSectionsData(dataList: List<TimelineRowBuilder>,
                              defaultDate: PlatformDate,
                              groupController: TimelineGroupController)
    : Data(dataList, defaultDate, groupController) {
    /**
     * Folds the inherited sections into one list, and a section without notification or banner
     * rows adds nothing, so an empty result means neither type is present.
     */
    fun getVisibleRows(): List<TimelineRowBuilder> =
            this.sections
                    .fold(mutableListOf<TimelineRowBuilder>()) { acc, section ->
                        acc.addAll(
                                section
                                        .rows
                                        .asSequence()
                                        .filter {
                                            it.value.type == TimelineRowValue.RowType.NOTIFICATION
                                                    || it.value.type == TimelineRowValue.RowType.BANNER
                                        }
                                        .map { it.item }
                                        .toList()
                        )
                        // The same accumulator is returned at each step, so builders keep section
                        // order, then row order.
                        acc
                    }
}
