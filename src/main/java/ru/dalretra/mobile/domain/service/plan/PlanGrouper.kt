/*
 * Sorts planned money operations into the periods it is given. It first merges all periods into
 * one overall date span. It then collects the user's accounts that are not of type DEBT. Next it
 * fetches the PLANNED ReminderMarker2 records within that span for those accounts, optionally
 * narrowed by tag ids. Each record becomes a PlanCalendarRowItem through toPlanItem and is added
 * to every period whose range contains its date.
 */
package ru.dalretra.mobile.domain.service.plan

import app.accounts.AccountIdResolver
import range.DateRange
import operation.PlanCalendarRowItem
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.entity.ReminderMarker2
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.period.spanOf
import ru.dalretra.mobile.platform.PlatformDate

class PlanGrouper {

    fun groupPlanByPeriods(
        context: ManagedObjectContext,
        periods: Collection<Period>,
        today: PlatformDate,
        tagFilter: Collection<String>? = null
    ): Map<Period, MutableList<PlanCalendarRowItem>> {
        // If spanOf gives null, the result is an empty map with no period keys at all.
        val overallPeriod = periods.spanOf() ?: return emptyMap()
        val userId = context.user.id
        val accounts = AccountIdResolver().getAccountsByUser(context, userId)
        val includedAccountIds = accounts
            .filterValues { it.type != Account.Type.DEBT }
            .keys

        // Every period gets an empty list up front, so periods without plan items still appear in
        // the result.
        val result = periods.associateWithTo(mutableMapOf()) { mutableListOf<PlanCalendarRowItem>() }

        // With no included accounts nothing could match, so the empty lists are returned and no
        // fetch is made.
        if (includedAccountIds.isEmpty()) return result

        val predicate = TransactionPredicate2(
            tagIds = tagFilter,
            date = DateRange(overallPeriod.from, overallPeriod.to),
            accountIds = includedAccountIds,
            states = setOf(MoneyOperation.State.PLANNED)
        )
        val fetchRequest = FetchRequest(ReminderMarker2::class, predicate, emptySet(), emptyList(), 0, 0)
        val reminderMarkers = context.fetch(fetchRequest)
        for (reminderMarker in reminderMarkers) {
            val planItem = reminderMarker.toPlanItem(today, userId)
            for (period in result.keys) {
                // The key comes from the map itself, so the lookup finds a list; overlapping
                // periods each receive the same item, and items outside every period are dropped.
                if (period.containsDate(planItem.date)) result[period]!!.add(planItem)
            }
        }
        return result
    }
}
