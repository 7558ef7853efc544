package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import tableview.UpdateBatch

/**
 * A list's sections after a change, with the batch that takes a view from the old ones to these.
 */
data class ListResult(val items: List<TimelineSectionVO>, val updates: UpdateBatch)
