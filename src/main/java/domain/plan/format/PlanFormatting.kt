/*
 * Turns plan data into display text. Dates become yesterday, today or tomorrow labels, or
 * day-month strings that drop the year within the current year. Periods become titles and ranges
 * that end on the day before the next period starts. The localize extensions rebuild planned, fact
 * and summary rows with titles and date text taken from the string store, all measured against the
 * caller's now.
 */
package domain.plan.format

import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO
import ru.dalretra.mobile.domain.interactor.plan.summary.FactOperationVO
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.DateFormatter
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.addDays as addingDays
import ru.dalretra.mobile.platform.daysSince
import ru.dalretra.mobile.platform.format as formatDate
import ru.dalretra.mobile.platform.toDateBuilder
import ru.dalretra.mobile.presentation.LocalizedStrings

fun formatDayLabel(date: PlatformDate, now: PlatformDate, locale: Locale2, store: LocalizedStrings): String {
    // Signed day offset of date from now: -1, 0 and 1 map to fixed words, while for example 2
    // falls through to a formatted date with day and full month name.
    val days = date.daysSince(now)
    return when (days) {
        -1 -> store.getString("yesterday")
        0 -> store.getString("today")
        1 -> store.getString("tomorrow")
        else -> {
            val format = dateFormatFor(date, now, locale)
            format.format(date)
        }
    }
}

private fun dateFormatFor(date: PlatformDate, now: PlatformDate, locale: Locale2): DateFormatter {
    // Only the calendar year is compared, so a date a few days ahead but in the next year still
    // gets its year appended.
    val dateInCurrentYear = date.toDateBuilder().get(DateBuilder.year) ==
        now.toDateBuilder().get(DateBuilder.year)
    return if (dateInCurrentYear) {
        DateFormatter("d MMMM", locale)
    } else {
        DateFormatter("d MMMM yyyy", locale)
    }
}

fun formatPeriodTitle(period: Period, locale: Locale2, store: LocalizedStrings, now: PlatformDate): String {
    // The period's last day is the day before the following period starts; e.g. a period whose
    // next one starts on the first of a month ends on the last day of the previous month.
    val actualEndDate = period.shift(1).startDate.addingDays(-1)
    return if (period.step == 1) {
        // Single-day periods reuse the relative label, with its first character lowercased so it
        // reads inside the titled sentence.
        val hint = formatDayLabel(actualEndDate, now, locale, store).replaceFirstChar {
            if (it.isUpperCase()) it.lowercase() else it.toString()
        }
        store.getString("planCalendar_operationsTitleOn", hint)
    } else {
        // Longer periods name only the end date.
        val header = dateFormatFor(actualEndDate, now, locale).format(actualEndDate)
        store.getString("planCalendar_operationsTitleTill", header)
    }
}

fun formatPeriodRange(period: Period, locale: Locale2, now: PlatformDate): String {
    val currentYear = now.toDateBuilder().get(DateBuilder.year)
    val start = period.startDate
    // Same inclusive end day as in formatPeriodTitle.
    val end = period.shift(1).startDate.addingDays(-1)

    return when (period) {
        is MonthPeriod -> if (period.day > 1) {
            // The start never carries a year; the end gets one only when neither end falls in the
            // current year, so a range from last December into this January shows no year.
            val yearEndSuffix = if (start.toDateBuilder().get(DateBuilder.year) == currentYear ||
                end.toDateBuilder().get(DateBuilder.year) == currentYear) {
                "d MMM"
            } else {
                "d MMM yyyy"
            }
            "${start.formatDate("d MMM", locale)} - ${end.formatDate(yearEndSuffix, locale)}"
        } else {
            // period.year, not the start date's year, decides whether the year is appended to the
            // standalone month name.
            val picker = if (period.year == currentYear) {
                DateFormatter("LLLL", locale)
            } else {
                DateFormatter("LLLL yyyy", locale)
            }
            val result = picker.format(start)
            // Standalone month names come out lowercase in some locales, so the first letter is
            // title-cased.
            result.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        }
        else -> {
            // As with month ranges, one end in the current year drops the year from both ends.
            val rangeFormat = if (start.toDateBuilder().get(DateBuilder.year) == currentYear ||
                end.toDateBuilder().get(DateBuilder.year) == currentYear
            ) {
                "d MMM"
            } else {
                "d MMM yyyy"
            }
            // Multi-step periods show a range; single steps show only the start date.
            if (period.step > 1) {
                "${start.formatDate(rangeFormat, locale)} - ${end.formatDate(rangeFormat, locale)}"
            } else {
                start.formatDate(rangeFormat, locale)
            }
        }
    }
}

/** Whether the budgetable plan types of the rows take more than one distinct value. */
fun Collection<PlanSummaryRow>.hasMultipleDistinctTypes(): Boolean {
    // Rows without a plan id or with a non-budgetable type are ignored, so an empty collection or
    // a single type gives false.
    val types = mapNotNull { row ->
        row.planId?.type?.takeIf { it.isBudgetable() }
    }.toSet()
    return types.size > 1
}

/** Whether [date] is today or tomorrow relative to [now]. */
fun isTodayOrTomorrow(date: PlatformDate, now: PlatformDate): Boolean {
    val days = date.daysSince(now)
    return days == 0 || days == 1
}

fun PlannedOperationVO.localize(
    store: LocalizedStrings,
    now: PlatformDate,
    locale: Locale2,
    isPast: Boolean = false,
): PlannedOperationVO {
    return when (this) {
        is PlannedOperationVO.PlannedTransactionVO -> {
            // An empty title falls back to the no-category string.
            val title = this.title.ifEmpty { store.getString("tag_noCategory") }
            copy(
                title = title,
                dateText = formatDayLabel(date, now, locale, store),
                isExpired = isPast,
                isTodayOrTomorrow = isTodayOrTomorrow(date, now),
            )
        }
        is PlannedOperationVO.PlannedTransferVO -> {
            // Transfers show the outcome and income account names on two lines, replacing the
            // existing title.
            copy(
                title = outcomeAccount + "\n" + incomeAccount,
                dateText = formatDayLabel(date, now, locale, store),
                isExpired = isPast,
                isTodayOrTomorrow = isTodayOrTomorrow(date, now),
            )
        }
        is PlannedOperationVO.PlannedDebtVO -> {
            // Debts prefix the localized debt label and a space to the existing title.
            copy(
                title = store.getString("timeline_debtItem_title") + " " + title,
                dateText = formatDayLabel(date, now, locale, store),
                isExpired = isPast,
                isTodayOrTomorrow = isTodayOrTomorrow(date, now),
            )
        }
    }
}

/**
 * Unlike the planned variant, date text is filled only for past operations and left empty
 * otherwise, and there are no expired or today-or-tomorrow flags to set.
 */
fun FactOperationVO.localize(
    store: LocalizedStrings,
    now: PlatformDate,
    locale: Locale2,
    isPast: Boolean,
): FactOperationVO {
    return when (this) {
        is FactOperationVO.Transaction -> {
            val title = this.title.ifEmpty { store.getString("tag_noCategory") }
            copy(
                title = title,
                dateText = if (isPast) formatDayLabel(date, now, locale, store) else "",
            )
        }
        is FactOperationVO.Transfer -> {
            copy(
                title = outcomeAccount + "\n" + incomeAccount,
                dateText = if (isPast) formatDayLabel(date, now, locale, store) else "",
            )
        }
        is FactOperationVO.Debt -> {
            copy(
                title = store.getString("timeline_debtItem_title") + " " + title,
                dateText = if (isPast) formatDayLabel(date, now, locale, store) else "",
            )
        }
    }
}

/** Replaces the title with localized text for rows with known icons. */
fun PlanSummaryRow.localize(
    store: LocalizedStrings,
    isIncome: Boolean,
    isFutureBudgetable: Boolean = false,
): PlanSummaryRow {
    // Debt is matched with is, so every instance of that icon type maps to the debt strings; icons
    // not listed keep the current title.
    val title = when (icon) {
        PlanSummaryRow.Icon.Uncategorized -> store.getString("tag_noCategory")
        PlanSummaryRow.Icon.Unplanned -> {
            if (isIncome) store.getString("planSummary_unplannedIncomes")
            else store.getString("planSummary_unplannedExpenses")
        }
        PlanSummaryRow.Icon.OpeningBalance -> store.getString("planSummary_openingBalance")
        // The income check comes first, so isFutureBudgetable only chooses between the other and
        // plain variants within each direction.
        PlanSummaryRow.Icon.Transfer -> when {
            isIncome && isFutureBudgetable -> store.getString("planSummary_otherIncomeTransfers")
            isIncome -> store.getString("planSummary_incomeTransfers")
            isFutureBudgetable -> store.getString("planSummary_otherOutcomeTransfers")
            else -> store.getString("planSummary_outcomeTransfers")
        }
        PlanSummaryRow.Icon.Savings -> {
            if (isIncome) store.getString("planSummary_transferFromSavings")
            else store.getString("planSummary_transferToSavings")
        }
        PlanSummaryRow.Icon.Loans -> {
            if (isIncome) store.getString("planSummary_transferFromLoans")
            else store.getString("planSummary_transferToLoans")
        }
        is PlanSummaryRow.Icon.Debt -> {
            if (isIncome) store.getString("planSummary_incomeDebts")
            else store.getString("planSummary_outcomeDebts")
        }
        else -> this.title
    }
    return copy(title = title)
}
