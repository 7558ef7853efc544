/*
 * Binds a TimelineRowValue to its source TimelineRowBuilder as a RowModel for table sections.
 */
package ru.dalretra.mobile.domain.service.transactions.model

import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.RowModel

class TimelineRow(value: TimelineRowValue, data: TimelineRowBuilder)
    : RowModel<TimelineRowValue, TimelineRowBuilder>(value, data)
