/*
 * Turns a TimelineFilter into a pair of query filters when invoked: a Transaction.Filter holding
 * ids, dates, accounts, type, payees, tags, comment and strict flags, plus an optional
 * CompoundFilter for conditions that need OR logic. An amount range with no income or outcome
 * direction, and free-text search, cannot be put on the single filter, so they go into the
 * compound part. The context supplies the user's accounts when the timeline filter names none, and
 * all accounts for strict-transfer outcome queries. The second element is null when there is
 * neither such an amount nor any search filter built.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.data.model.CompoundFilter
import ru.dalretra.mobile.data.model.ManagedObjectContext
import ru.dalretra.mobile.data.model.MoneyObject
import ru.dalretra.mobile.data.model.Transaction
import ru.dalretra.mobile.data.model.TransactionFilter
import ru.dalretra.mobile.domain.interactor.timeline.TimelineFilter
import ru.dalretra.mobile.platform.PlatformDate as CalendarDay
import ru.dalretra.mobile.platform.shiftDate

internal class FilteredTransactionListServiceCreateTransactionFilterClosure2(
    private val context: ManagedObjectContext,
    private val timelineFilter: TimelineFilter,
    private val today: CalendarDay,
    private val searchQueryBuilder: SearchQueryBuilder,
) : () -> Pair<Transaction.Filter, CompoundFilter<MoneyObject>?> {

    override fun invoke(): Pair<Transaction.Filter, CompoundFilter<MoneyObject>?> {
        // Read up front because it is the fallback account set when timelineFilter.accounts is
        // null.
        val accountsOfUser = context.accountIds()

        val dataFilter = Transaction.Filter()
        timelineFilter.ids?.let { dataFilter.id.addAll(it) }
        dataFilter.fromDate = timelineFilter.fromDate
        dataFilter.toDate = timelineFilter.toDate
        // Named accounts go to the side that matches the direction: outcomeAccount for OUTCOME,
        // incomeAccount for INCOME, and accounts otherwise. When no accounts are named, every id
        // from accountIds goes into accounts.
        timelineFilter.accounts?.let {
            when (timelineFilter.type) {
                TransactionFilter.Type.OUTCOME -> dataFilter.outcomeAccount.addAll(it)
                TransactionFilter.Type.INCOME -> dataFilter.incomeAccount.addAll(it)
                else -> dataFilter.accounts.addAll(it)
            }
        } ?: dataFilter.accounts.addAll(accountsOfUser)
        if (timelineFilter.isTypeFiltered) {
            // Filter types with no MoneyObject counterpart set type to null.
            dataFilter.type = when (timelineFilter.type) {
                TransactionFilter.Type.OUTCOME -> MoneyObject.Type.OUTCOME
                TransactionFilter.Type.INCOME -> MoneyObject.Type.INCOME
                TransactionFilter.Type.TRANSFER -> MoneyObject.Type.TRANSFER
                TransactionFilter.Type.DEBT -> MoneyObject.Type.DEBT
                TransactionFilter.Type.LOAN -> MoneyObject.Type.LOAN
                else -> null
            }
        } else {
            if (timelineFilter.isStrictTransfer && timelineFilter.type == TransactionFilter.Type.OUTCOME) {
                // For a strict-transfer outcome query without a type filter, the income side is
                // every other account: if accountsOf gives A, B and C and outcomeAccount holds A,
                // incomeAccount becomes {B, C}. This replaces incomeAccount rather than adding to
                // it.
                val incomeAccounts = (context.accountsOf() - dataFilter.outcomeAccount).toSet()
                dataFilter.incomeAccount = incomeAccounts
            }
        }
        timelineFilter.payee?.let { dataFilter.payee.addAll(it) }
        timelineFilter.payeeExcluded?.let { dataFilter.payeeExcluded.addAll(it) }
        timelineFilter.tag?.let { dataFilter.tag.addAll(it) }
        timelineFilter.tagExcluded?.let { dataFilter.tagExcluded.addAll(it) }
        timelineFilter.firstTag?.let { dataFilter.firstTag.addAll(it) }
        // Runs after toDate is copied from the timeline filter, so includeToday overrides the
        // timeline's own end date.
        if (timelineFilter.includeToday) {
            dataFilter.toDate = today.shiftDate()
        }
        dataFilter.strictTransfer = timelineFilter.isStrictTransfer

        val additionalFilters = HashSet<MoneyObject.Filter>()
        timelineFilter.amount?.let {
            val range = FilterHelper.toRange(it)
            when (timelineFilter.type) {
                TransactionFilter.Type.INCOME -> dataFilter.income = range
                TransactionFilter.Type.OUTCOME -> dataFilter.outcome = range
                else -> {
                    // Without a direction the amount may match either side, so both are OR-ed
                    additionalFilters.add(Transaction.Filter().apply { income = range })
                    additionalFilters.add(Transaction.Filter().apply { outcome = range })
                }
            }
        }
        dataFilter.strictPayee = timelineFilter.isStrictPayee
        // An empty comment is skipped, so it adds no condition.
        timelineFilter.comment?.takeIf { it.isNotEmpty() }?.let { dataFilter.comment.addAll(it) }

        var additionalFilter: CompoundFilter<MoneyObject>? = null
        timelineFilter.searchText?.takeIf { it.isNotEmpty() }?.let { searchText ->
            val filters = FilterHelper.buildSearchFilters(searchText, searchQueryBuilder)
            if (filters.isNotEmpty()) {
                additionalFilter = CompoundFilter(CompoundFilter.Type.OR, filters)
            }
        }
        // Amount alternatives form one OR group; with search filters too, both groups are AND-ed,
        // so a row must match the amount and the text.
        if (additionalFilters.isNotEmpty()) {
            // Copied to a local val because a var that a lambda captures and reassigns cannot be
            // smart-cast after a null check.
            val current = additionalFilter
            additionalFilter = if (current == null) {
                CompoundFilter(
                    type = CompoundFilter.Type.OR,
                    filters = additionalFilters,
                )
            } else {
                CompoundFilter(
                    type = CompoundFilter.Type.AND,
                    filters = setOf(CompoundFilter(CompoundFilter.Type.OR, additionalFilters), current),
                )
            }
        }
        return dataFilter to additionalFilter
    }
}
