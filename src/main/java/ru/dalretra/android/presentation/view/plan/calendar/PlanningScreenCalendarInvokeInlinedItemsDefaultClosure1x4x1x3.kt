/*
 * Maps a list position to its content type by looking up items[index] and passing it to
 * contentType. An index outside items throws before contentType runs.
 */
package ru.dalretra.android.presentation.view.plan.calendar

import ru.dalretra.mobile.presentation.presenter.plan.calendar.PlanCalendarViewState

class PlanningScreenCalendarInvokeInlinedItemsDefaultClosure1x4x1x3(
    private val contentType: Function1<PlanCalendarViewState.CalendarItem, Any?>,
    private val items: List<PlanCalendarViewState.CalendarItem>
) : Function1<Int, Any?> {
    fun contentAt(index: Int): Any? {
        return contentType(items[index])
    }

    override fun invoke(index: Int): Any? {
        return contentAt(index)
    }
}
