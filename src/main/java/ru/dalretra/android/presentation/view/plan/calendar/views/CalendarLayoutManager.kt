/*
 * Extends LinearLayoutManager for a calendar view: it measures where a day sits inside a month
 * item and runs short smooth scrolls to fixed adapter positions. getDayOffset finds the month
 * holder, locates the day view by its tag and maps that view's rect into the month item's
 * coordinates, adding calView.monthMarginTop. nudgeScroll first passes (0, -10) or (0, 10) to
 * calView.r1, then after 100 ms starts a PageSnapScroller aimed at position 0 or 2. That scroller
 * adjusts its result with the calendar's pagerSnapHelper offsets.
 */
package ru.dalretra.android.presentation.view.plan.calendar.views

import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller

import calendarview.CalendarView
import calendarview.DayTags
import calendarview.MonthViewHolder

import ru.dalretra.mobile.presentation.presenter.plan.calendar.PlanCalendarViewState

class CalendarLayoutManager(
        private val calView: CalendarView,
        orientation: Int) : LinearLayoutManager(calView.context, orientation, false) {

    private val viewContext get() = calView.context

    /**
     * Returns 0 when the holder at monthPosition is missing or is not a MonthViewHolder. Only
     * position 0 counts as the top month.
     */
    fun getDayOffset(monthPosition: Int, day: PlanCalendarViewState.MonthState.DayState): Int {
        val view = calView.a0(monthPosition) as? MonthViewHolder ?: return 0
        val itemView = view.itemView
        return getMonthTopOffset(
                day = day,
                view = itemView,
                isTopMonth = monthPosition == 0,
        )

    }

    private fun getMonthTopOffset(
            day: PlanCalendarViewState.MonthState.DayState,
            view: View,
            isTopMonth: Boolean,
    ): Int {
        // findViewWithTag gives null when no descendant carries this day's tag, and the offset is
        // then 0.
        val currentDayView: View = view.findViewWithTag(DayTags.dayTag(day))
                ?: return 0
        val dayTile = Rect()
        // The drawing rect is in the day view's own coordinates, so it is shifted into the month
        // item's coordinates before top is read. The cast throws if the item view is not a
        // ViewGroup.
        currentDayView.getDrawingRect(dayTile)
        (view as ViewGroup).offsetDescendantRectToMyCoords(currentDayView, dayTile)

        // For the top month this is the distance from the item top, otherwise from the item
        // bottom. Example: day top 120, margin 16, item height 600 gives 136 for month 0 and 600 -
        // 120 + 16 = 496 for any other month.
        return when {
            isTopMonth -> dayTile.top
            else -> view.height - dayTile.top
        } + calView.monthMarginTop
    }

    fun nudgeScroll(toStart: Boolean) {
        if (toStart) {
            calView.r1(0, -10)
            // The 100 ms delay lets the r1 call take effect before the smooth scroll starts.
            calView.postDelayed({ smoothScrollToStart() }, 100)
        } else {
            calView.r1(0, 10)
            calView.postDelayed({ smoothScrollToEnd() }, 100)
        }
    }

    private fun smoothScrollToStart() {
        // Scrolls toward adapter position 0.
        val scroller: LinearSmoothScroller = PageSnapScroller(0, null)
        startSmoothScroll(scroller)
    }

    private fun smoothScrollToEnd() {
        // Scrolls toward adapter position 2.
        val scroller: LinearSmoothScroller = PageSnapScroller(2, null)
        startSmoothScroll(scroller)
    }

    /**
     * Declared inner so that it can read calView and viewContext from the enclosing manager.
     */
    private inner class PageSnapScroller(pos: Int, day: PlanCalendarViewState.MonthState.DayState?) : LinearSmoothScroller(viewContext) {
        init {
            p(pos)
        }

        override fun u(view: View, snapPreference: Int): Int {
            val result = super.u(view, snapPreference)
            // When f() returns 0, the snap helper's start offset is subtracted; otherwise its end
            // offset is added.
            return result + if (f() == 0) calView.pagerSnapHelper.startOffset() * -1 else calView.pagerSnapHelper.endOffset()
        }

        // -1 aligns the target view with the start edge
        override fun z(): Int = -1
        override fun B(): Int = -1

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            // Returns milliseconds per pixel. At 440 dpi this is about 0.227 ms, so 1000 px take
            // about 227 ms. A null displayMetrics throws here.
            return 100F / displayMetrics!!.densityDpi
        }
    }
}
