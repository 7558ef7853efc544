/*
 * Report data is produced per period: getReportNodes finds periods missing from the cache,
 * fetchTransactions loads matching transactions for all of them in one query, and buildPeriodNodes
 * splits them by period and runs a fresh ReportAccumulator on each. The lazy currency,
 * calculationContext and tags are computed on first use and shared by every accumulator.
 */
package ru.dalretra.mobile.domain.service.report

import range.DateRange
import ru.dalretra.mobile.domain.interactor.timeline.TimelineTransactionFilter
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.predicate.and
import ru.dalretra.mobile.domain.predicate.orAll
import ru.dalretra.mobile.platform.Decimal

/**
 * Wraps fetch and converts transactions to report.
 * Built nodes are cached per period.
 */
class ReportService(
    val context: ManagedObjectContext,
    val filter: ReportFilter
) {
    val currency by lazy { context.user.currency }

    /**
     * Balance accounts are the filter's accounts, or every account id when the filter has none;
     * debtOnly is always on here.
     */
    val calculationContext by lazy {
        CalculationContext(
            balanceAccounts = filter.accounts
                ?: context.fetch(FetchRequest(Account::class, null, emptySet(), emptyList(), 0, 0)).map { it.id }.toSet(),
            debtOnly = true
        )
    }

    val tags by lazy {
        // Tags are loaded only for tag grouping; when ids repeat, the last fetched tag wins.
        if (filter.groupBy == TimelineTransactionFilter.Group.TAG) {
            context.fetch(FetchRequest(Tag2::class, null, emptySet(), emptyList(), 0, 0))
                .groupBy({ it.id }, { it }).mapValues { (_, tags) -> tags.last() }
        } else {
            emptyMap<String, Tag2>()
        }
    }

    private val moneyPredicate = filter.toPredicate()

    private val nodeCache = HashMap<Period, ReportNode>()

    /** Returns reports for given [periods] fetching and converting transaction if required */
    fun getReportNodes(periods: List<Period>): List<ReportNode> {
        // Duplicate periods are fetched once.
        val toFetch = periods.toSet().filterNot { nodeCache.containsKey(it) }
        if (toFetch.isNotEmpty()) {
            nodeCache += buildPeriodNodes(fetchTransactions(toFetch))
            // A period with no transactions gets an empty Total node, so the lookup below always
            // finds an entry.
            toFetch.forEach { period -> nodeCache[period] = nodeCache[period] ?: ReportNode(ReportNode.Type.Total, Decimal.zero, emptyList()) }
        }
        return periods.map { nodeCache[it]!! }
    }

    /**
     * Each transaction goes to the period that contains its date, and each period gets its own
     * accumulator.
     */
    private fun buildPeriodNodes(transactions: List<Transaction>): Map<Period, ReportNode> = transactions
        .groupBy { filter.period.periodAt(it.date) }
        .mapValues { (_, transactions) ->
            createAccumulator().apply { transactions.forEach { add(classify(it)) } }.buildReport()
        }

    fun fetchTransactions(periods: List<Period>, sortDescriptors: List<SortDescriptor> = emptyList()): List<Transaction> {
        // Each period covers its start date up to the start date of the next period.
        val accountPredicates = periods.map { period ->
            TransactionFilter2(
                date = DateRange(
                    start = period.startDate,
                    end = period.shift(1).startDate
                )
            )
        }

        // Transactions must match the report filter and fall in any of the periods.
        val predicate = moneyPredicate.and(accountPredicates.orAll())
        // Properties passed with the request; they are the ones splitAmounts, getTransferTarget
        // and classify read.
        val relationships = setOf(
            MoneyObject.incomeProperty(),
            MoneyObject.incomeAccountProperty(),
            MoneyObject.outcomeProperty(),
            MoneyObject.outcomeAccountProperty(),
            MoneyOperation.dateProperty(),
            MoneyObject.merchantProperty(),
            MoneyObject.payeeProperty(),
            MoneyObject.tagProperty()
        )
        return context.fetch(FetchRequest(Transaction::class, predicate, relationships, sortDescriptors, 0, 0))
    }

    fun createAccumulator(): ReportAccumulator {
        return ReportAccumulator(currency, tags, filter, calculationContext)
    }

    /**
     * Exposes the same parent lookup the accumulator uses when folding nodes.
     */
    fun mapGroupType(type: ReportNode.Type): ReportNode.Type? {
        return type.resolveType(tags)
    }
}
