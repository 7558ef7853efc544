/*
 * Links items of plugin data (TransactionContext) to stored transactions and returns the items
 * that stay unmatched. removeDataWithExistingIds fetches transactions named by the items' account
 * and temporary bank ids and drops each item that matches exactly one of them; otherwise it adds
 * id candidates to the item's matches list. matchWithStoredTransactions fetches every transaction
 * in one date window that spans all items, and matchByData then drops fully matched items, scores
 * the collected candidates and applies the best. Matches are recorded through the shared
 * MatchIndex, whose per-side checks make transactions already claimed by earlier items skip later
 * ones.
 */
package ru.dalretra.mobile.domain.plugin

import range.DateRange
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.DecimalUtils
import ru.dalretra.mobile.platform.PlatformDate

class TransactionMatcher(
    private val context: ManagedObjectContext,
    private val state: MatchIndex,
    private val transactionHelper: PluginTransactionHelper,
    private val accountHandler: PluginEnvironment,
    private val suggestService: PluginTransactionHandler2
) {
    /**
     * Window around the item's date in which stored transactions may match it; the when branches
     * are tried in order, so optionalFlag == false gives -14 days even with an account mismatch.
     * Example: a plain item dated the 10th gets the 9th to the 12th, and an item with an account
     * mismatch gets the 7th to the 14th.
     */
    private fun computeDateRange(data: TransactionContext): Pair<PlatformDate, PlatformDate> {
        val minOffset = when {
            data.optionalFlag == false -> -14
            data.hasAccountMismatch() -> -3
            data.sourceState.hasData -> -3
            else -> -1
        }
        val maxOffset = when {
            data.hasAccountMismatch() -> +4
            else -> +2
        }
        return Pair(
            DateUtils2.addDays(data.date, minOffset),
            DateUtils2.addDays(data.date, maxOffset)
        )
    }

    /**
     * Returns the items that matchByIds did not resolve to a single transaction; with no fetched
     * transactions the list comes back unchanged.
     */
    private fun removeMatchedData(data: List<TransactionContext>, matched: Collection<Transaction>): List<TransactionContext> {
        var result = data
        if (!matched.isEmpty()) {
            result = result.mapNotNull { if (matchByIds(it, matched)) null else it }
        }
        return result
    }

    fun removeDataWithExistingIds(data: List<TransactionContext>): List<TransactionContext> = removeMatchedData(data, fetchTransactionsByIds(data))

    /**
     * The fetch returns a set, so a transaction that falls inside the date window is offered once.
     */
    fun matchWithStoredTransactions(data: List<TransactionContext>): List<TransactionContext> = matchByData(data, fetchMatchingTransactions(data))

    fun matchByData(data: List<TransactionContext>, matchingTransactions: Collection<Transaction>): List<TransactionContext> {
        // Items are processed in date order, with optionalFlag true before null before false and
        // then by creation, so an earlier item gets first claim on a transaction that later items
        // would see as taken.
        var result = data
            .sortedWith(compareBy(DataDateKey, DataFlagPriorityKey, DataCreatedKey))

        // Date order lets matchSortedTransactions start at the first transaction inside a window
        // and stop at the first one past it.
        val sortedTransactions = matchingTransactions
            .sortedWith(compareBy(TransactionDateKey, TransactionCreatedKey, TransactionStateKey))
        if (sortedTransactions.isNotEmpty()) {
            // Items kept here had no full match, but may have gained partial or suggested
            // candidates as a side effect.
            result = result.filterNot { matchSortedTransactions(it, sortedTransactions) }
        }

        val newData = mutableListOf<TransactionContext>()
        for (dataItem in result) {
            applyBestMatch(dataItem)
            val refTransaction = dataItem.transaction
            // An item counts as new when no transaction is linked to it, or the linked one is a
            // correction or a transfer candidate, and then only if neither side's plugin account
            // is known to the helper.
            if (refTransaction == null || transactionHelper.isCorrection(refTransaction) || isLeftTransferCandidate(refTransaction, dataItem) || isRightTransferCandidate(refTransaction, dataItem)) {
                if (!transactionHelper.isKnownAccount(dataItem.sourceState.pluginAccount) && !transactionHelper.isKnownAccount(dataItem.targetState.pluginAccount)) {
                    newData.add(dataItem)
                }
            }
        }
        return newData
    }

    /**
     * True when the linked transaction has equal income and outcome accounts with zero outcome,
     * its outcome account is not the account found for the item's target, and the item has a
     * nonzero target amount; a CASH target also needs a null incomeBankId.
     */
    fun isLeftTransferCandidate(refTransaction: Transaction, dataItem: TransactionContext): Boolean {
        val targetAccount = transactionHelper.findAccount(dataItem.targetState.pluginAccount)
        return (
            targetAccount != null &&
                refTransaction.outcomeAccount != targetAccount &&
                (refTransaction.incomeBankId == null || targetAccount.type != Account.Type.CASH) &&
                refTransaction.outcomeAccount == refTransaction.incomeAccount &&
                (refTransaction.outcome.signum() == 0) &&
                (!DecimalUtils.isNullOrZero(dataItem.targetState.amount))
            )
    }

    /**
     * Mirror of isLeftTransferCandidate: uses the item's source account, the transaction's income
     * side and the item's source amount.
     */
    fun isRightTransferCandidate(refTransaction: Transaction, dataItem: TransactionContext): Boolean {
        val sourceAccount = transactionHelper.findAccount(dataItem.sourceState.pluginAccount)
        return (
            sourceAccount != null &&
                refTransaction.incomeAccount != sourceAccount &&
                (refTransaction.outcomeBankId == null || sourceAccount.type != Account.Type.CASH) &&
                refTransaction.incomeAccount == refTransaction.outcomeAccount &&
                (refTransaction.income.signum() == 0) &&
                (!DecimalUtils.isNullOrZero(dataItem.sourceState.amount))
            )
    }

    private fun fetchTransactionsByIds(data: List<TransactionContext>): List<Transaction> {
        val sourceIds = mutableSetOf<String>()
        data.forEach { item ->
            item.sourceState.accountId?.let { sourceIds.add(it) }
            item.targetState.accountId?.let { sourceIds.add(it) }
            // The temporary bank id is added for every item, so the set is empty only when the
            // data list is.
            sourceIds.add(item.tempBankIdValue)
        }
        return if (sourceIds.isEmpty()) {
            emptyList()
        } else {
            // Fetches transactions in state INSERTED or DELETED whose names are any of the
            // collected ids.
            context.fetch(FetchRequest(Transaction::class, TransactionFilter2(names = sourceIds, states = listOf(MoneyOperation.State.INSERTED, MoneyOperation.State.DELETED))))
        }
    }

    /**
     * Merges the windows of all items into one range from the earliest start to the latest end.
     * Example: items on the 10th (9th to 12th) and the 20th with optionalFlag false (6th to 22nd)
     * give the 6th to the 22nd. The exact per-item window is applied later in
     * matchSortedTransactions.
     */
    private fun buildDatePredicates(data: List<TransactionContext>): Set<TransactionFilter2> {
        var beginDate: PlatformDate? = null
        var endDate: PlatformDate? = null
        data.forEach {
            val (begin, end) = computeDateRange(it)
            if (beginDate == null || beginDate!! > begin) {
                beginDate = begin
            }
            if (endDate == null || endDate!! < end) {
                endDate = end
            }
        }
        // An empty data list leaves both bounds null, and the empty set then means no fetch is
        // made.
        return if (beginDate == null || endDate == null) {
            setOf()
        } else {
            setOf(
                TransactionFilter2(
                    date = DateRange(beginDate!!, endDate!!),
                    states = listOf(MoneyOperation.State.INSERTED, MoneyOperation.State.DELETED)
                )
            )
        }
    }

    private fun fetchMatchingTransactions(data: List<TransactionContext>): Set<Transaction> {
        val result = hashSetOf<Transaction>()
        buildDatePredicates(data).forEach { predicate ->
            result.addAll(context.fetch(FetchRequest(Transaction::class, predicate = predicate)))
        }
        return result
    }

    private fun matchByIds(data: TransactionContext, matchedData: Collection<Transaction>): Boolean {
        val idMatches = hashSetOf<Transaction>()
        val tempIdMatches = hashSetOf<Transaction>()
        for (refTransaction in matchedData) {
            // Skips a transaction unless the item's source plugin account relates to its income
            // account or the target plugin account relates to its outcome account, as judged by
            // isAccountInPlugin.
            if (!TransactionMatcher2.isAccountInPlugin(data.sourceState.pluginAccount, refTransaction.incomeAccount) &&
                !TransactionMatcher2.isAccountInPlugin(data.targetState.pluginAccount, refTransaction.outcomeAccount)
            ) {
                continue
            }
            if (data.sourceState.matchesAccountId(refTransaction.incomeBankId) || data.targetState.matchesAccountId(refTransaction.outcomeBankId)) {
                idMatches.add(refTransaction)
            }
            if (data.tempBankIdValue == refTransaction.incomeBankId || data.tempBankIdValue == refTransaction.outcomeBankId) {
                tempIdMatches.add(refTransaction)
            }
        }
        // Exactly one id match is taken as certain and the item is dropped; with none or several,
        // every id and temp id hit becomes a TEMP_ID_MATCH candidate, and the set union lists a
        // transaction found both ways only once.
        if (idMatches.size == 1) {
            state.applyMatch(data, TransactionMatch(idMatches.first(), TransactionMatch.Reason.REGULAR_ID_MATCH))
            return true
        }
        data.matches.addAll(
            (idMatches + tempIdMatches).map { TransactionMatch(it, TransactionMatch.Reason.TEMP_ID_MATCH) }
        )
        return false
    }

    /**
     * Returns true only for a FULL_MATCH; partial and suggested transfer candidates are added to
     * the item's matches while the scan goes on.
     */
    private fun matchSortedTransactions(dataItem: TransactionContext, sortedTransactions: List<Transaction>): Boolean {
        val (beginDate, endDate) = computeDateRange(dataItem)
        // A negative index means no stored transaction falls in the window.
        val firstIndex = sortedTransactions.indexOfOperationInRange(beginDate, endDate)
        if (firstIndex < 0) {
            return false
        }
        // проверяем все транзакции в указанном диапазоне на совпадение с записью
        for (i in firstIndex..sortedTransactions.size - 1) {
            if (sortedTransactions[i].date > endDate) { // дальнейшая проверка бессмысленна, т.к. транзакции отсортированы по дате
                break
            }
            val refTransaction = sortedTransactions[i]
            // A transaction is skipped when the side the item carries data for is already filled
            // in for it in MatchIndex.
            val isSkipped = (dataItem.sourceState.hasData && state.hasFirstSideData(refTransaction)) ||
                (dataItem.targetState.hasData && state.hasSecondSideData(refTransaction))
            if (!isSkipped) {
                if (TransactionMatcher2.matchesPluginData(dataItem, refTransaction)) {
                    state.applyMatch(dataItem, TransactionMatch(refTransaction, TransactionMatch.Reason.FULL_MATCH))
                    return true
                }
                // Asks suggestService only when the item has an account on one side alone and the
                // transaction moves a positive amount on that side into an account other than the
                // item's, whose id accountHandler does not accept as a name.
                if (!refTransaction.hasDateChange() &&
                    !TransactionMatcher2.isIgnoredTransaction(dataItem, refTransaction) &&
                    (
                        (
                            dataItem.sourceState.hasAccount == false &&
                                dataItem.targetState.hasAccount == true &&
                                dataItem.targetState.pluginAccount.account != null &&
                                refTransaction.income.signum() > 0 &&
                                refTransaction.incomeAccount != dataItem.targetState.pluginAccount.account &&
                                !accountHandler.isValidName(refTransaction.incomeAccount.id)
                            ) ||
                            (
                                dataItem.targetState.hasAccount == false &&
                                    dataItem.sourceState.hasAccount == true &&
                                    dataItem.sourceState.pluginAccount.account != null &&
                                    refTransaction.outcome.signum() > 0 &&
                                    refTransaction.outcomeAccount != dataItem.sourceState.pluginAccount.account &&
                                    !accountHandler.isValidName(refTransaction.outcomeAccount.id)
                                )
                        )
                ) {
                    val isSuggested = suggestService.matchTransaction(dataItem, refTransaction)
                    if (isSuggested == true) {
                        dataItem.matches.add(TransactionMatch(refTransaction, TransactionMatch.Reason.SUGGESTED_TRANSFER))
                    }
                    // A true or false answer ends the check for this transaction; only a null
                    // answer falls through to the partial match check.
                    if (isSuggested != null) {
                        continue
                    }
                }
                if (TransactionMatcher2.isSingleSideMatch(dataItem, refTransaction)) {
                    dataItem.matches.add(TransactionMatch(refTransaction, TransactionMatch.Reason.PARTIAL_MATCH))
                }
            }
        }
        return false
    }

    /**
     * Picks, among candidates whose sides are not yet taken, the one with the highest sum of the
     * three ranks. A strict comparison keeps the earlier of tied candidates: scores 3, 5, 5 select
     * the first 5.
     */
    private fun applyBestMatch(dataItem: TransactionContext) {
        var candidate: TransactionMatch? = null
        // Starting at -1 means a candidate must score at least 0 to be applied; if every score is
        // below that, nothing is applied.
        var minScore: Int = -1
        for (match in dataItem.matches) {
            val refTransaction = match.transaction
            if ((dataItem.sourceState.hasData && state.hasFirstSideData(refTransaction)) ||
                (dataItem.targetState.hasData && state.hasSecondSideData(refTransaction))
            ) {
                continue
            }
            val score = TransactionMatcher2.getFirstSideRank(dataItem, refTransaction) +
                TransactionMatcher2.getSecondSideRank(dataItem, refTransaction) +
                TransactionMatcher2.getRankScore(dataItem, refTransaction)
            if (minScore < score) {
                candidate = match
                minScore = score
            }
        }
        candidate?.let { state.applyMatch(dataItem, it) }
    }
}
