/*
 * Converts a timeline filter into a TransactionFilter. It sets the direction, the period grouping,
 * the accounts, the tag, merchant and payee sets, and whether debts are included. Null sets become
 * empty sets, and null entries inside the tag sets become one fixed UUID string.
 */
package ru.dalretra.android.presentation.view.tagreport

import range.DateRange
import app.calendar.YearMonth
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.TransactionFilter
import ru.dalretra.mobile.domain.interactor.timeline.TimelineTransactionFilter
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.toDate

internal fun TimelineTransactionFilter.toTransactionFilter(): TransactionFilter {
    return buildTransactionFilter()
}

private fun TimelineTransactionFilter.buildTransactionFilter(): TransactionFilter {
    return TransactionFilter().also { filter ->
        filter.direction = MoneyObject.Direction.values()[type.ordinal]
        val start = fromDate
        val end = toDate
        if (start != null && end != null) {
            filter.groupPeriodClass = DateRange::class.java
            // The end is moved back one day, so an exclusive toDate such as the first of the next
            // month becomes an inclusive last day.
            filter.filterObject = DateRange(start.toDate(), end.addDays(-1).toDate())
        } else {
            filter.groupPeriodClass = YearMonth::class.java
        }
        // A null or empty account list means every active account of the user, not no accounts.
        if (accounts.isNullOrEmpty()) {
            filter.addActiveAccountsForUser()
        } else {
            filter.accountIds = accounts
        }
        filter.tags = tags.replaceNullUuids() ?: emptySet<String>()
        filter.excludeTags = excludeTags.replaceNullUuids() ?: emptySet<String>()
        filter.excludedMerchants = firstTags ?: emptySet<String>()
        filter.merchants = merchants ?: emptySet<String>()
        filter.payees = payees ?: emptySet<String>()
        filter.excludedPayees = excludedPayees ?: emptySet<String>()
        filter.includeDebt = groupBy == TimelineTransactionFilter.Group.PAYEE
    }
}

internal fun Set<String?>?.replaceNullUuids(): Set<String>? {
    // Duplicates collapse into the set, and a null set stays null, so callers fall back to an
    // empty set.
    return this?.map { it ?: "00000000-0000-0000-0000-000000000000" }?.toSet()
}
