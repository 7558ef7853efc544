package ru.dalretra.mobile.presentation.presenter.plan.calendar

import java.text.DateFormatSymbols
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.Locale2

/**
 * The short weekday names of the locale, in calendar order from the local first day of the week.
 */
internal fun getDaysOfWeek(locale: Locale2): List<String> {
    // Indexed by Calendar's day of week: 1 is Sunday, 7 is Saturday.
    val names = DateFormatSymbols.getInstance(locale.toJavaLocale()).shortWeekdays
    val firstDay = DateBuilder.localCalendar.getFirstDayOfWeek()
    return (0 until 7).map { names[(firstDay - 1 + it) % 7 + 1] }
}
