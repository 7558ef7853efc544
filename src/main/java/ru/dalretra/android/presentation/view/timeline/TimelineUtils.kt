/*
 * Holds a timeline helper, compiled into the Java class TimelineUtils, that tells whether any
 * section has rows dated after today.
 */
@file:JvmName("TimelineUtils")

package ru.dalretra.android.presentation.view.timeline

import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Only transactions and reminder markers dated from the start of tomorrow count, so a row later
 * today does not.
 */
fun hasUpcomingTransactions(timeline: List<TimelineSectionVO>): Boolean = timeline.any { section ->
    section.rows.any {
        (it.value.type == TimelineRowValue.RowType.REMINDER_MARKER
                || it.value.type == TimelineRowValue.RowType.TRANSACTION) &&
                it.value.date >= DateUtils2.startOfDay(date = DateUtils2.addDays(PlatformDate(), 1))
    }
}
