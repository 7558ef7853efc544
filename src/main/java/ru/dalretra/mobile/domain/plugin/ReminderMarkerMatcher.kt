/*
 * Links incoming operations to planned reminder markers and, where a marker matches on only one
 * side, to a planned second-part transaction. matchReminders filters the contexts, fetches planned
 * markers over their combined date window and hands both to matchWithReminderMarkers. That method
 * runs three phases: a direct match per context, a search for planned second parts for one-sided
 * markers, and a best-alternative pick for each remaining context. The HashSet fields carry state
 * between the phases, and every phase reads per-context transaction copies from transactionCache,
 * which are deleted when matching ends.
 */
package ru.dalretra.mobile.domain.plugin

import range.DateRange
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker2
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.DateUtils.addDays
import ru.dalretra.mobile.platform.DateUtils.startOfDay
import kotlin.math.max
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode

class ReminderMarkerMatcher(
    context: ManagedObjectContext,
    state: MatchIndex,
    suggestService: PluginTransactionHandler2,
    getTransactionCopy: (TransactionContext) -> Transaction,
) {
    private val repository: ManagedObjectContext = context
    private val matchIndex: MatchIndex = state
    private val suggestService: PluginTransactionHandler2 = suggestService
    private val getTransactionCopy: (TransactionContext) -> Transaction = getTransactionCopy

    /**
     * Markers whose first or second side is already taken by a linked context, filled by
     * linkMarker. Both matchMarkersToReminder and bindBestMarker skip a marker for a context that
     * needs the same side.
     */
    private val linkedByFirstSide = HashSet<ReminderMarker2>()
    private val linkedBySecondSide = HashSet<ReminderMarker2>()

    /**
     * Markers with a date change that matched some context on the first side only (left) or on the
     * second side only (right), filled by matchMarkersToReminder.
     */
    private val leftOnlyMarkers = HashSet<ReminderMarker2>()
    private val rightOnlyMarkers = HashSet<ReminderMarker2>()

    /**
     * Marker-context pairs that matched on exactly one side. findSecondParts uses them to look for
     * planned second parts.
     */
    private val pendingPairs = HashSet<Pair<ReminderMarker2, TransactionContext>>()
    /**
     * Planned transactions found by collectCandidates for each marker-context pair, in the sorted
     * order they were scanned. bindBestMarker rechecks isMatched before using one, because the
     * same transaction can be listed under several pairs.
     */
    private val candidatesByPair = mutableMapOf<Pair<ReminderMarker2, TransactionContext>, MutableList<Transaction>>()

    /**
     * One transaction copy per context, created lazily by getReminderTransaction so that every
     * phase compares against the same object.
     */
    private val transactionCache = HashMap<TransactionContext, Transaction>()

    fun matchReminders(data: List<TransactionContext>) {
        // Only contexts that are still free take part: no instrument yet, a transaction that is
        // not DELETED, and no reminder marker on that transaction.
        val contexts = data.filter { it.instrument == null && it.transaction?.state != MoneyOperation.State.DELETED && it.transaction?.reminderMarker == null }
        val markers = loadMarkerTransactions(contexts)
        matchWithReminderMarkers(contexts, markers)
        // Release the transaction copies created while matching
        for ((_, transaction) in transactionCache) {
            // Deletion must come after all matching, because every helper reads the copies through
            // transactionCache. The cache is cleared afterwards so the next call creates fresh
            // copies.
            transaction.context.delete(transaction)
        }
        transactionCache.clear()
    }

    private fun matchWithReminderMarkers(
        data: List<TransactionContext>,
        markers: Collection<ReminderMarker2>,
    ) {
        // With no contexts, buildMarkerPredicates returns no predicate, so no markers are fetched
        // and nothing is linked.
        if (markers.isEmpty()) return

        val sortedMarkers = markers.sortedWith(compareBy({ it.date }, { it.date }))
        // Contexts that matchMarkersToReminder linked directly are dropped here. The rest keep the
        // alternatives that were collected for them.
        val contexts = data.mapNotNull { context ->
            if (matchMarkersToReminder(context, sortedMarkers)) return@mapNotNull null
            context
        }
        // A marker counts as left-only only if no context saw it as right-only, and the reverse.
        // Markers in both sets are left out of the second-part search.
        val dateChangedLeftMarkers = leftOnlyMarkers.minus(rightOnlyMarkers)
        val dateChangedRightMarkers = rightOnlyMarkers.minus(leftOnlyMarkers)
        // Contexts with more descriptive data are bound first, so they get first claim on marker
        // sides and candidates in bindBestMarker.
        val contexts3 = contexts.sortedWith(ReminderComparator())
        val transactions = collectPlannedTransactions(dateChangedLeftMarkers, dateChangedRightMarkers)
        val dateChangedMarkerContextsLeft = pendingPairs.filter { pair ->
            dateChangedLeftMarkers.contains(pair.first)
        }
        // Left-only markers search without requiring a foreign amount, and right-only markers
        // search with it (the final flag).
        findSecondParts(dateChangedMarkerContextsLeft, transactions, false)
        val dateChangedMarkerContextsRight = pendingPairs.filter { pair ->
            dateChangedRightMarkers.contains(pair.first)
        }
        findSecondParts(dateChangedMarkerContextsRight, transactions, true)
        for (context in contexts3) {
            bindBestMarker(context)
        }
    }

    private fun findSecondParts(
        pairs: List<Pair<ReminderMarker2, TransactionContext>>,
        transactions: Set<Transaction>,
        shouldContainForeignAmount: Boolean,
    ) {
        // Pairs are handled by marker date, then by context creation time. Planned transactions
        // are sorted by date, then creation time, so collectCandidates can start at an index and
        // stop at the range end.
        val sortedMarkers = pairs
            .sortedWith(compareBy({ it.first.date }, { it.second.created }))
        val sortedPlannedTransactions = transactions
            .sortedWith(compareBy({ it.date }, { it.created }))

        for ((marker, context) in sortedMarkers) {
            // Look on the marker's own day first, then around the operation date
            var matched = collectCandidates(
                marker,
                context,
                sortedPlannedTransactions,
                startOfDay(marker.date),
                addDays(marker.date, 1),
                shouldContainForeignAmount,
            )
            // The fallback window runs from three days before to four days after the operation
            // date. For an operation on day 10 that is day 7 up to, but not including, day 14.
            if (!matched) {
                matched = collectCandidates(
                    marker,
                    context,
                    sortedPlannedTransactions,
                    addDays(context.date, -3),
                    addDays(context.date, 4),
                    shouldContainForeignAmount,
                )
            }
        }
    }

    private fun collectPlannedTransactions(
        outputMarkers: Set<ReminderMarker2>,
        incomeMarkers: Set<ReminderMarker2>,
    ): Set<Transaction> {
        val preferences = repository.user
        return buildSet<Transaction> {
            // Keyed by account id, so every account gets a single filter and a single fetch. Left
            // markers contribute their outcome account and right markers their income account,
            // each with a window from marker date minus 3 to plus 4 days.
            val dateRangesByAccount = HashMap<String, Pair<PlatformDate, PlatformDate>>()
            for (marker in outputMarkers) {
                dateRangesByAccount.mergeDateRange(
                    marker.outcomeAccount.id,
                    addDays(marker.date, -3),
                    addDays(marker.date, 4),
                )
            }
            for (marker in incomeMarkers) {
                dateRangesByAccount.mergeDateRange(
                    marker.incomeAccount.id,
                    addDays(marker.date, -3),
                    addDays(marker.date, 4),
                )
            }
            // Each filter asks for INSERTED transactions on the account, as either income or
            // outcome account, within the merged range.
            val filters = dateRangesByAccount.map { (account, dateRange) ->
                TransactionFilter2(
                    changed = DateRange(dateRange.first, dateRange.second),
                    incomeAccountIds = listOf(account),
                    outcomeAccountIds = listOf(account),
                    payeeNameFilters = listOf(null),
                    payeeIds = listOf(null),
                    states = listOf(MoneyOperation.State.INSERTED),
                )
            }
            for (filter in filters) {
                // Adding into a set removes transactions that turn up in more than one account's
                // fetch. Those with a date change are filtered out after the set is built.
                addAll(repository.fetch(FetchRequest(Transaction::class, filter, emptySet(), emptyList(), 0, 0)))
            }
        }.filter { transaction -> !transaction.hasDateChange() }.toSet()
    }

    private fun collectCandidates(
        marker: ReminderMarker2,
        context: TransactionContext,
        plannedTransactions: List<Transaction>,
        fromDate: PlatformDate,
        toDate: PlatformDate,
        validateContainsForeignAmount: Boolean,
    ): Boolean {
        // A negative start index means no planned transaction falls in the range, so nothing is
        // recorded.
        val startIndex = plannedTransactions.indexOfOperationInRange(fromDate, toDate)
        if (startIndex < 0) return false
        var hasTransactions = false
        var i = startIndex
        while (i < plannedTransactions.size) {
            val plannedTransaction = plannedTransactions[i]
            // toDate is exclusive: a transaction dated exactly at toDate ends the scan.
            if (plannedTransaction.date >= toDate) break
            // Transactions that matchIndex already marks as matched are skipped. A match adds to
            // this pair's list, so both windows from findSecondParts can contribute to one pair.
            if (!matchIndex.isMatched(plannedTransaction) && TransactionMatcher2.matchesSideWithTransaction(
                    marker,
                    getReminderTransaction(context),
                    plannedTransaction,
                    validateContainsForeignAmount,
                )
            ) {
                candidatesByPair.getOrPut(marker to context) { mutableListOf() }.add(plannedTransaction)
                hasTransactions = true
            }
            i++
        }
        return hasTransactions
    }

    private fun loadMarkerTransactions(data: List<TransactionContext>): MutableSet<ReminderMarker2> {
        val preferences = repository.user
        // In BALANCE plan mode transferCondition is null. Otherwise it is false.
        val predicates = buildMarkerPredicates(data, preferences.planBalanceMode == SmartBudgetBalanceMode.BALANCE)
        return HashSet<ReminderMarker2>().also { markers ->
            for (predicate in predicates) {
                val fetchedMarkers = repository.fetch(FetchRequest(ReminderMarker2::class, predicate, emptySet(), emptyList(), 0, 0))
                markers.addAll(fetchedMarkers)
            }
        }
    }

    private fun buildMarkerPredicates(
        data: List<TransactionContext>,
        useBalance: Boolean,
    ): Set<TransactionPredicate2> {
        var dateRangeStart: PlatformDate? = null
        var dateRangeEnd: PlatformDate? = null
        // The fetched window spans from the earliest context start to the latest context end. For
        // contexts dated day 10 and day 20 it covers day 2 to day 29.
        for (context in data) {
            val contextDateRange = getDateRange(context)
            val contextDateRangeStart = contextDateRange.first
            val contextDateRangeEnd = contextDateRange.second
            if (dateRangeStart == null || dateRangeStart > contextDateRangeStart) {
                dateRangeStart = contextDateRangeStart
            }
            if (dateRangeEnd == null || dateRangeEnd < contextDateRangeEnd) {
                dateRangeEnd = contextDateRangeEnd
            }
        }
        return if (dateRangeStart != null && dateRangeEnd != null) {
            setOf(
                TransactionPredicate2(
                    changed = DateRange(dateRangeStart, dateRangeEnd),
                    states = listOf(MoneyOperation.State.PLANNED),
                    transferCondition = if (useBalance) null else false,
                ),
            )
        } else {
            emptySet()
        }
    }

    // Range of days around the operation date in which markers are searched
    private fun getDateRange(
        data: TransactionContext,
    ): Pair<PlatformDate, PlatformDate> {
        // For an operation on day 10 this gives day 2 as minDate and day 19 as maxDate (8 days
        // back, max(3, 8) + 1 = 9 days ahead).
        val minDate = addDays(data.date, -8)
        val maxDate = addDays(data.date, max(3, 8) + 1)
        return minDate to maxDate
    }

    private fun bindBestMarker(context: TransactionContext) {
        var bestMarkerTransaction: ReminderMarker2? = null
        var bestMatchScore = -1f
        var bestMatchDate: PlatformDate? = null
        var bestMarkerIndex = -1
        // Each alternative collected by matchMarkersToReminder is scored, and only the single
        // highest is linked.
        for ((markerIndex, marker) in context.alternatives.withIndex()) {
            val candidates = candidatesByPair[marker to context]
            val markerTransaction = getReminderTransaction(context)
            // A positive income needs the marker's first side and a positive outcome needs its
            // second side. A marker whose needed side is already taken is skipped.
            if (markerTransaction.income.signum() > 0 && linkedByFirstSide.contains(
                    marker,
                ) ||
                markerTransaction.outcome.signum() > 0 && linkedBySecondSide.contains(marker)
            ) continue
            // A marker matched by one side only needs a free planned second part
            if (leftOnlyMarkers.contains(marker) != rightOnlyMarkers.contains(marker)) {
                if (candidates == null) continue
                // A one-sided marker with no unmatched candidate left is skipped, because it could
                // not be completed.
                if (candidates.none { !matchIndex.isMatched(it) }) continue
            }
            var matchScore = TransactionMatcher2.getFirstSideScore(markerTransaction, marker)
            matchScore += TransactionMatcher2.getSecondSideScore(markerTransaction, marker)
            // A zero side score rules the marker out. Otherwise the total adds getMatchScore to
            // the side scores.
            if (matchScore == 0f) continue
            val bestScore = matchScore + TransactionMatcher2.getMatchScore(markerTransaction, marker)
            when {
                bestMatchScore < bestScore -> {
                    bestMatchScore = bestScore
                    bestMatchDate = marker.date
                    bestMarkerIndex = markerIndex
                }
                // This branch only skips when no marker has been chosen yet and the scores are not
                // higher.
                bestMatchDate == null -> continue
                // On equal scores prefer the marker closest to the operation date
                bestMatchScore == bestScore -> when {
                    // When the current best is before the operation date, a tied marker that is
                    // later but not after the operation date wins. When the best is after it, any
                    // earlier tied marker wins. For an operation on day 10 with the best on day 7,
                    // a tie on day 9 replaces it but a tie on day 11 does not.
                    bestMatchDate < markerTransaction.date && marker.date > bestMatchDate && marker.date <= markerTransaction.date -> {
                        bestMatchDate = marker.date
                        bestMarkerIndex = markerIndex
                    }
                    bestMatchDate > markerTransaction.date && marker.date < bestMatchDate -> {
                        bestMatchDate = marker.date
                        bestMarkerIndex = markerIndex
                    }
                }
            }
        }
        if (bestMarkerIndex > -1) {
            bestMarkerTransaction = context.alternatives[bestMarkerIndex]
            linkMarker(context, bestMarkerTransaction)
            // Contexts that already carry a transaction are only linked to the marker and get no
            // planned second part.
            if (context.transaction != null) return
            val markerContext = bestMarkerTransaction to context
            val matchedTransaction = candidatesByPair[markerContext]?.firstOrNull { !matchIndex.isMatched(it) }
            if (matchedTransaction != null) {
                this.matchIndex.applyMatch(
                    context,
                    TransactionMatch(
                        matchedTransaction,
                        TransactionMatch.Reason.PLANNED_TRANSFER,
                    ),
                )
                // linkMarker has just set instrument, because contexts reaching this point entered
                // without one.
                this.matchIndex.addMatch(context.instrument!!, matchedTransaction)
            }
        }
    }

    private fun matchMarkersToReminder(
        context: TransactionContext,
        markers: List<ReminderMarker2>,
    ): Boolean {
        // Markers are sorted by date, so the scan starts at the first marker in range and stops
        // once a marker date passes maxDate.
        val (minDate, maxDate) = getDateRange(
            context,
        )
        val startMarkerIndex = markers.indexOfOperationInRange(minDate, maxDate)
        if (startMarkerIndex < 0) return false
        for (i in startMarkerIndex until markers.size) {
            val marker = markers[i]
            if (marker.date > maxDate) break
            val transaction = getReminderTransaction(context)
            // This check uses a nonzero income or outcome, not a positive one, to decide which
            // marker side is needed.
            if (transaction.income.signum() != 0 && linkedByFirstSide.contains(
                    marker,
                ) ||
                transaction.outcome.signum() != 0 && linkedBySecondSide.contains(marker)
            ) continue
            when {
                // A full match links at once and returns true, which removes the context from the
                // later phases.
                TransactionMatcher2.isMatch(transaction, marker) -> {
                    linkMarker(context, marker)
                    return true
                }
                else -> {
                    val (firstSideMatch, secondSideMatch) = TransactionMatcher2.matchDirections(
                        transaction,
                        marker,
                        this.suggestService.shouldSkip(transaction, marker),
                    )
                    when {
                        // A marker with a date change becomes an alternative when either side
                        // matches. If only one side matches, the marker is also recorded as
                        // left-only or right-only, together with its pair. A marker without a date
                        // change becomes an alternative only when both sides match.
                        marker.hasDateChange() -> {
                            if (firstSideMatch || secondSideMatch) {
                                context.alternatives.add(marker)
                                if (firstSideMatch != secondSideMatch) {
                                    if (firstSideMatch) {
                                        leftOnlyMarkers.add(marker)
                                    } else {
                                        rightOnlyMarkers.add(marker)
                                    }
                                    pendingPairs.add(marker to context)
                                }
                            }
                        }
                        firstSideMatch && secondSideMatch -> {
                            context.alternatives.add(marker)
                        }
                    }
                }
            }
        }
        return false
    }

    private fun linkMarker(
        data: TransactionContext,
        marker: ReminderMarker2,
    ) {
        // A context that is already linked is left unchanged, so the first link wins.
        if (data.instrument != null) return
        data.instrument = marker
        // Clearing alternatives stops the context from being offered further markers.
        data.alternatives.clear()
        // The first side is reserved when the source state has a balance or the income is
        // positive. The second side is reserved on the same rule with the target state and the
        // outcome.
        if (data.sourceState.hasBalance() || getReminderTransaction(data).income.signum() > 0) {
            linkedByFirstSide += marker
        }
        if (data.targetState.hasBalance() || getReminderTransaction(data).outcome.signum() > 0) {
            linkedBySecondSide += marker
        }
    }

    private fun getReminderTransaction(
        context: TransactionContext,
    ): Transaction = transactionCache.getOrPut(
        context,
    ) {
        getTransactionCopy(context)
    }

    private class ReminderComparator : Comparator<TransactionContext> {
        override fun compare(
            left: TransactionContext,
            right: TransactionContext,
        ): Int {
            // Priority is 2 for a category plus 1 for an account name. Because each side's
            // priority is computed from the other argument, higher priority sorts first: 3 before
            // 2 before 1 before 0, and sortedWith keeps the input order on ties.
            val priorityLeft = (if (right.category != null) 2 else 0) + if (right.accountName != null) 1 else 0
            val priorityRight = (if (left.category != null) 2 else 0) + if (left.accountName != null) 1 else 0
            return compareValues(priorityLeft, priorityRight)
        }
    }
}
