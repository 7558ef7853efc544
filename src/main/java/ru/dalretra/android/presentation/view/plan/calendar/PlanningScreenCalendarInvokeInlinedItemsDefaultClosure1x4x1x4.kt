/*
 * Renders one row of a lazy calendar list. It works out from the composer which of scope and index
 * changed, skips the group when allowed, and otherwise draws items[index] through showCalendarRow
 * inside optional trace events.
 */
package ru.dalretra.android.presentation.view.plan.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import ru.dalretra.mobile.presentation.presenter.plan.calendar.PlanCalendarViewState

class PlanningScreenCalendarInvokeInlinedItemsDefaultClosure1x4x1x4(
    private val items: List<PlanCalendarViewState.CalendarItem>,
    private val isDaySelected: Boolean,
    private val onDateClick: Function1<Any?, Unit>,
    private val dirty: Int
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        itemContent(scope, index, composer, changed)
    }

    fun itemContent(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // Compose change flags for the item scope and the index
        val changedValue = if ((changed and 14) == 0) {
            // If the caller left the scope bits under mask 14 empty, the composer is asked: 4
            // means the scope changed, 2 means it did not. The index bits under mask 112 are
            // filled the same way with 32 or 16.
            changed or (if (composer.changed(scope)) 4 else 2)
        } else {
            changed
        }
        var finalChanged = changedValue
        if ((changedValue and 112) == 0) {
            finalChanged = finalChanged or if (composer.changed(index)) 32 else 16
        }

        // Skipping needs the masked flags to equal exactly 146. With changed 0 and nothing
        // changed, the flags come to 18, so the row is redrawn unless the caller also set bit 128.
        if ((finalChanged and 731) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    finalChanged,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)"
                )
            }

            val item = items[index]
            showCalendarRow(
                item = item,
                isDaySelected = isDaySelected,
                onDateClick = onDateClick,
                composer = composer,
                changed = 8 or (dirty shr 12 and 112) or (dirty shr 15 and 896)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
