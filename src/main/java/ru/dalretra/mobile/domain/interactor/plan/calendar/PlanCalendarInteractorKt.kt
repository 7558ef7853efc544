/*
 * Builds plan calendar data around a period. collectWeeks picks eighteen weeks, and
 * buildCalendarDays turns each week's per-day items into seven CalendarDay values.
 * fetchPlannedByDay and mergeDayOperations gather planned reminder marker ids, keyed -1 for dates
 * before the period's start and 0 for dates from it on. PlanGrouper supplies the plan items. No
 * state is kept between calls.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import java.util.HashMap
import java.util.HashSet

import app.accounts.AccountIdResolver
import operation.PlanCalendarRowItem
import range.DateRange

import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker2
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.period.WeekPeriod
import ru.dalretra.mobile.domain.service.plan.PlanGrouper
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.DebtType
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.daysSince
import ru.dalretra.mobile.platform.startOfDay
import ru.dalretra.mobile.platform.toDateBuilder as toBuilder
import ru.dalretra.mobile.platform.toDate

/**
 * Each week maps to seven days from its start date. A day's plan types are deduplicated and sorted
 * in the enum's declaration order.
 */
internal fun buildCalendarDays(
    weeks: Collection<WeekPeriod>,
    ops: Map<WeekPeriod, List<List<PlanCalendarRowItem>>>,
    current: Period
): Map<WeekPeriod, List<CalendarDay>> {
    return weeks.associateWith { week ->
        val start = week.startDate
        // A week missing from ops gets seven empty lists, so it still yields seven days with no
        // plan types.
        val weekOps = ops[week] ?: List(7) { emptyList() }
        (0 until 7).map { i ->
            val date = start.addDays(i)
            // Lists are indexed by day offset 0 to 6, so a week in ops with fewer than seven lists
            // throws here.
            val dayOps = weekOps[i]
            val period = current.periodAt(date)
            val planTypes = dayOps.map { op ->
                when {
                    // Checked first, so an expired income or debt item counts as EXPIRED.
                    op.isExpired -> PlannedOperationVO.PlanType.EXPIRED
                    op.type == MoneyObject.Type.INCOME || op.type == MoneyObject.Type.DEBT -> PlannedOperationVO.PlanType.INCOME
                    else -> PlannedOperationVO.PlanType.OTHER
                }
            }.distinct().sorted()
            CalendarDay(
                date = date,
                period = period,
                planTypes = planTypes
            )
        }
    }
}

/**
 * Only the range start is used. The week holding it, found with the locale's first weekday, is
 * taken together with the six weeks before it and the eleven after it.
 */
internal fun collectWeeks(current: Period): List<WeekPeriod> {
    val alignedRange = computeWeekRange(current)
    val initialWeek = WeekPeriod(
        alignedRange.start!!,
        DateBuilder.localCalendar.getFirstDayOfWeek()
    )
    return (-6..11).map { index ->
        initialWeek.shift(index) as WeekPeriod
    }
}

/**
 * Returns ids of planned markers in the user's accounts, dated up to the start of today. Keys with
 * no markers are absent, and a user with no accounts gets an empty map.
 */
internal fun fetchPlannedByDay(
    ctx: ManagedObjectContext,
    today: PlatformDate,
    current: Period,
    exclude: Collection<String>? = null,
    lcmEnabled: Boolean = true
): Map<Int, Set<String>> {
    val accountMap = AccountIdResolver().getAccountsByUser(ctx)
    if (accountMap.keys.isEmpty()) return emptyMap()

    val dateRange = DateRange(null, today.startOfDay())

    // With lcmEnabled the enabled filter is null; otherwise the filter passes false.
    val predicate = TransactionPredicate2(
        accountIds = accountMap.keys,
        date = dateRange,
        states = setOf(MoneyOperation.State.PLANNED),
        enabled = if (lcmEnabled) null else false
    )
    return ctx.fetch(
        FetchRequest(
            ReminderMarker2::class,
            predicate,
            emptySet(),
            emptyList(),
            0,
            0
        )
    )
        // markers of the excluded reminders are left out
        .filter { marker -> exclude == null || marker.reminder.id !in exclude }
        // -1: before the current period, 0: from its start on
        .groupBy { marker ->
            if (marker.date < current.startDate) -1 else 0
        }
        .mapValues { (_, markers) ->
            markers.map { it.id }.toSet()
        }
}

/**
 * Asks PlanGrouper for a one-day period at each distinct item date, then flattens the result
 * without deduplicating, unlike loadPlannedOperations.
 */
internal fun collectPlannedOperations(
    ctx: ManagedObjectContext,
    overridden: Collection<PlanCalendarRowItem>,
    today: PlatformDate,
    exclude: Collection<String>? = null
): List<PlannedOperationVO> = PlanGrouper().groupPlanByPeriods(
    ctx,
    overridden.map { Period(it.date, 1) }.distinct(),
    today,
    exclude
).values.flatten().map { it.toVO() }

/**
 * For days -1 and 0, removes the income-planned ids and any history ids the refetch missed, then
 * adds the refetched ones. With reminders {a,b,c}, income {a}, history {b,d} and refetch {d}, the
 * result is {c,d}.
 */
internal fun mergeDayOperations(
    remindersByDay: Map<Int, Set<String>>,
    incomePlanned: Collection<String>,
    historyPlanned: Collection<String>,
    ctx: ManagedObjectContext,
    today: PlatformDate,
    current: Period,
    includeHistory: Boolean
): Map<Int, Set<String>> {
    // Refetches the planned markers and keeps only the history-planned ids.
    val plannedHistory = if (historyPlanned.isNotEmpty()) {
        fetchPlannedByDay(ctx, today, current, null, includeHistory)
            .mapValues { (_, ids) -> ids.intersect(historyPlanned) }
    } else emptyMap()
    val dayOps = HashMap<Int, Set<String>>()
    (-1..0).forEach { day ->
        val current = remindersByDay[day]?.toMutableSet() ?: HashSet()
        val planned = plannedHistory[day] ?: emptySet()
        current.run {
            removeAll(incomePlanned)
            removeAll(historyPlanned.minus(planned))
            addAll(planned)
        }
        // Days left empty get no key.
        if (current.isNotEmpty()) {
            dayOps[day] = current
        }
    }
    return dayOps
}

/**
 * The range runs from current's date to seven days past the current month's last day. A four-week
 * span gains a week at each end, and a five-week span gains one at the end.
 */
private fun computeWeekRange(current: Period): DateRange<PlatformDate> {
    var min = current.toDateBuilder().toDate()
    // The cast throws unless current shifts into a MonthPeriod.
    var max = (current.shift(1) as MonthPeriod).let { nextMonth ->
        nextMonth.startDate.addDays(-1).toBuilder().toDate()
            .addDays(7)
    }
    // Integer division drops leftover days: from the 1st of a 28-day month, max is 34 days later,
    // which gives 4.
    val weeksCount = max.daysSince(min) / 7
    // Pad the range so that it spans six weeks
    when (weeksCount) {
        4 -> {
            min = min.addDays(-7)
            max = max.addDays(7)
        }

        5 -> {
            max = max.addDays(7)
        }
    }
    val range = DateRange(min, max)
    return range
}

/**
 * Maps a plan row to the view object for its type. The when has no else, so these cases cover
 * every type.
 */
internal fun PlanCalendarRowItem.toVO(): PlannedOperationVO {
    return when (type) {
        // Debt takes the income amount and account, and loan takes the outcome ones. The !! on
        // payee throws if no payee is set.
        MoneyObject.Type.LOAN, MoneyObject.Type.DEBT -> {
            PlannedOperationVO.PlannedDebtVO(
                id,
                isExpired,
                if (type == MoneyObject.Type.LOAN) DebtType.LOAN else DebtType.DEBT,
                payee!!.title,
                if (type == MoneyObject.Type.DEBT) income else outcome,
                date,
                "",
                (if (type == MoneyObject.Type.DEBT) incomeAccount else outcomeAccount).title,
                comment,
                isReminder
            )
        }

        // The amount is income when its sum is positive, otherwise outcome. Parent and sort order
        // come from the first tag, and all tag titles are joined, with no tags giving "".
        MoneyObject.Type.INCOME, MoneyObject.Type.OUTCOME -> {
            PlannedOperationVO.PlannedTransactionVO(
                id,
                isExpired,
                tags?.firstOrNull()?.parentName,
                tags?.firstOrNull()?.sortOrder,
                tags?.joinToString { it.title } ?: "",
                income.takeIf { it.sum.signum() > 0 } ?: outcome,
                date,
                "",
                outcomeAccount.title,
                payee?.title,
                comment,
                isReminder
            )
        }

        MoneyObject.Type.TRANSFER -> {
            PlannedOperationVO.PlannedTransferVO(
                id,
                isExpired,
                "",
                outcomeAccount.title,
                incomeAccount.title,
                outcome,
                income,
                date,
                "",
                comment,
                isReminder
            )
        }
    }
}

/**
 * The planned operations of the given weeks as calendar rows, each once; with ids, only the
 * markers among them.
 */
internal fun loadPlannedOperations(
    ctx: ManagedObjectContext,
    weeks: Collection<WeekPeriod>,
    today: PlatformDate,
    ids: Collection<String>? = null
): List<PlanCalendarRowItem> =
    PlanGrouper().groupPlanByPeriods(ctx, weeks, today).values.flatten()
        .distinctBy { it.id }
        .filter { ids == null || it.id in ids }
