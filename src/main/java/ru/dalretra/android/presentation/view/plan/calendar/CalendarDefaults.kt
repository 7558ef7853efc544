package ru.dalretra.android.presentation.view.plan.calendar

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.dalretra.android.presentation.view.theme.ZenColor

/**
 * Sizes and colours of the plan calendar: six week rows of 38dp under the weekday titles, and the
 * colours of day numbers, day circles and operation dots.
 */
internal object CalendarDefaults {
    val rowsHeight = (6 * 38).dp
    // The weekday titles with their paddings and the divider above the rows.
    val calendarHeight = rowsHeight + 36.dp

    val accentColor: Color get() = ZenColor.primary
    val todayColor: Color get() = ZenColor.Accents.blue()
    val contrastColor: Color get() = ZenColor.solidWhite
    val inactiveColor: Color get() = ZenColor.Text.disabled
    val expiredColor: Color get() = ZenColor.Accents.red()
    val incomeColor: Color get() = ZenColor.Accents.green()
    val textColor: Color get() = ZenColor.Text.primary
}
