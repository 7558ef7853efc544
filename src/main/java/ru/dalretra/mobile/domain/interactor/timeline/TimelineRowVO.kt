/*
 * Pairs a timeline row's value with its builder item; the secondary constructor takes both from a
 * TimelineRow.
 */
package ru.dalretra.mobile.domain.interactor.timeline

import ru.dalretra.mobile.domain.service.transactions.model.TimelineRow
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue

data class TimelineRowVO(
    val value: TimelineRowValue,
    val data: TimelineRowBuilder
) {
    constructor(row: TimelineRow) :
        this(
            value = row.value,
            data = row.item
        )
}
