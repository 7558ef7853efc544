/*
 * Builds the ordered list of quick-filter chips for the timeline from today's date, the active
 * predicate and report preferences. buildFilters opens one ManagedObjectContext and hands it to
 * every helper, and each helper looks up the current user's account ids before it queries
 * transactions or reminder markers. The list always starts with the filter button and always ends
 * with the PLAN chip. The companion's predicate builders are compared with the selection to decide
 * how the button is shown.
 */
package ru.dalretra.mobile.domain.interactor.timeline

import predicate.Predicate
import range.DateRange
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObject.Companion as ManagedObjectPropertyId
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker2
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2
import ru.dalretra.mobile.domain.model.predicate.isNullOrEmpty
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.plusDays

class QuickFilterBuilder(
    private val contextFactory: ManagedObjectContextFactory,
    private val reportPreferences: ReportPreferences
) {

    /**
     * Returns two to four chips. Every date range is anchored on today, so a call on another day
     * gives other predicates and counts.
     */
    fun buildFilters(today: PlatformDate, selectedFilter: Predicate?): List<QuickFilter> {
        val context = contextFactory.createContext()

        val result = mutableListOf<QuickFilter>()

        // An empty selection, or one equal to the planned or changed-since predicate rebuilt for
        // today, leaves the button unselected and adds no custom chip. Any other selection marks
        // the button selected and adds a selected CUSTOM_FILTER chip that carries it.
        if (selectedFilter.isNullOrEmpty() ||
            selectedFilter == plannedPredicate(today) ||
            selectedFilter == expiredPredicate(today)) {
            result.add(QuickFilter(
                type = QuickFilter.Type.FILTER_BUTTON
            ))
        }
        else {
            result.add(QuickFilter(
                type = QuickFilter.Type.FILTER_BUTTON,
                selected = true
            ))
            result.add(QuickFilter(
                type = QuickFilter.Type.CUSTOM_FILTER,
                filter = selectedFilter,
                selected = true
            ))
        }

        // The NEW chip is added only when the user has accounts and at least one of their
        // transactions falls in the changed window.
        val newFilter = buildNewFilter(
            context = context,
            today = today,
            selectedFilter = selectedFilter
        )
        if (newFilter != null) {
            result.add(newFilter)
        }

        // The PLAN count covers the month period built from today and the configured month start
        // day. Its indicator looks at planned markers up to today, so the count and the indicator
        // can disagree.
        val period = MonthPeriod(
            date = today,
            day = reportPreferences.monthStartDay
        )
        result.add(
            element = QuickFilter(
                type = QuickFilter.Type.PLAN,
                count = countPlanned(
                    context = context,
                    period = period,
                    filteringbyUserEnablesBudgets = reportPreferences.isForecastEnabled
                ),
                hasIndicator = hasPlanned(
                    context = context,
                    today = today
                )
            )
        )

        return result
    }

    /**
     * Counts transactions in the user's accounts changed since seven days before today. The
     * returned chip carries the bare changed-range filter without the account ids, and it is
     * selected when that filter equals the current selection.
     */
    private fun buildNewFilter(context: ManagedObjectContext,
                               today: PlatformDate,
                               selectedFilter: Predicate?): QuickFilter? {
        val filter = expiredPredicate(date = today)
        val accountIds = getAccountIds(context = context)
        if (accountIds.isEmpty()) {
            return null
        }
        val predicate = TransactionFilter2(changed = filter.changed,
            accountIds = accountIds
        )
        // Only the id property is fetched, because the list is used just for its size.
        val newTransactions = context.fetch(
            fetchRequest = FetchRequest(
                modelClass = Transaction::class,
                predicate = predicate,
                propertiesToFetch = setOf(ManagedObjectPropertyId.id),
                sortDescriptors = emptyList(),
                limit = 0,
                offset = 0
            )
        )

        return if (newTransactions.isNotEmpty()) {
            QuickFilter(
                type = QuickFilter.Type.NEW,
                filter = filter,
                count = newTransactions.size,
                selected = selectedFilter == filter
            )
        }
        else {
            null
        }
    }

    private fun countPlanned(context: ManagedObjectContext,
                             period: Period,
                             filteringbyUserEnablesBudgets: Boolean
    ): Int {
        val accountIds = getAccountIds(context = context)
        if (accountIds.isEmpty()) {
            return 0
        }
        // Matches planned reminder markers dated within the period's interval in the user's
        // accounts. With forecasting on in report preferences the enabled criterion is left null;
        // otherwise it is passed as false.
        val markerPredicate = TransactionPredicate2(
            date = DateRange(period.interval.from, period.interval.to),
            accountIds = accountIds,
            states = setOf(MoneyOperation.State.PLANNED),
            enabled = if (filteringbyUserEnablesBudgets) null else false
        )
        return context.count(
            FetchRequest(
                modelClass = ReminderMarker2::class,
                predicate = markerPredicate,
                propertiesToFetch = emptySet(),
                sortDescriptors = emptyList(),
                limit = 0,
                offset = 0
            )
        )
    }

    /**
     * Reports whether any planned reminder marker in the user's accounts has a date with no start
     * bound and an end bound of today plus one day; for example, today the 10th gives an end of
     * the 11th. Unlike countPlanned, the enabled criterion follows the context user's forecast
     * flag.
     */
    private fun hasPlanned(context: ManagedObjectContext, today: PlatformDate): Boolean {
        val accountIds = getAccountIds(context = context)
        if (accountIds.isEmpty()) {
            return false
        }
        val markerPredicate = TransactionPredicate2(
            date = DateRange(start = null, end = today.plusDays(1)),
            accountIds = accountIds.toSet(),
            states = setOf(MoneyOperation.State.PLANNED),
            enabled = if (context.user.isForecastEnabled) null else false
        )
        // A limit of one is enough, because only whether a marker exists matters.
        return context.fetch(
            fetchRequest = FetchRequest(
                modelClass = ReminderMarker2::class,
                predicate = markerPredicate,
                propertiesToFetch = emptySet(),
                sortDescriptors = emptyList(),
                limit = 1,
                offset = 0
            )
        ).isNotEmpty()
    }

    /**
     * Returns the ids of all accounts whose user id matches the context's user, as a set. Each
     * helper calls it on its own, so a user with no accounts cuts every query short.
     */
    private fun getAccountIds(context: ManagedObjectContext) =
        context.fetch(FetchRequest(
                modelClass = Account::class,
                predicate = AccountPredicate(
                    userId = context.user.id
                ),
                propertiesToFetch = emptySet(),
                sortDescriptors = emptyList(),
                limit = 0,
                offset = 0
            ))
            .map { it.id }
            .toSet()

    companion object QuickFilterPredicates {
        // Gives an open-ended range on the changed date that starts seven days back; for example,
        // today the 15th gives a start of the 8th and no end.
        fun expiredPredicate(date: PlatformDate): TransactionFilter2 {
            return TransactionFilter2(
                changed = DateRange(
                    start = date.addDays(-7),
                    end = null
                )
            )
        }

        // Matches planned-state transactions with no start date and an end bound one day after the
        // given date.
        fun plannedPredicate(date: PlatformDate): TransactionFilter2 {
            return TransactionFilter2(
                date = DateRange(
                    start = null,
                    end = date.plusDays(1)
                ),
                states = setOf(MoneyOperation.State.PLANNED)
            )
        }
    }
}
