/*
 * Keeps the outcome of a matching pass in memory: which transaction each reminder marker was
 * paired with, which transactions are claimed, and, per candidate transaction, the plugin context
 * applied on each side that has complete data. Only addMatch and applyMatch write to these maps,
 * so each read sees only what was registered before it.
 */
package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.domain.model.entity.ReminderMarker2
import ru.dalretra.mobile.domain.model.entity.Transaction

class MatchIndex {
    /**
     * Keyed by candidate transaction; a later context applied for the same transaction replaces
     * the earlier entry.
     */
    private val firstSideData = HashMap<Transaction, TransactionContext>()
    private val secondSideData = HashMap<Transaction, TransactionContext>()
    private val transactionByMarker = HashMap<ReminderMarker2, Transaction>()
    private val matchedTransactions = HashSet<Transaction>()

    fun addMatch(marker: ReminderMarker2, transaction: Transaction) {
        transactionByMarker[marker] = transaction
        matchedTransactions.add(transaction)
    }

    fun applyMatch(data: TransactionContext, transactionMatch: TransactionMatch) {
        // The first match applied to a context wins, and later calls change neither the context
        // nor the maps.
        if (data.transactionMatch != null) {
            return
        }
        data.transactionMatch = transactionMatch
        data.matches.clear()
        val candidate = transactionMatch.transaction
        if (!candidate.isInserted) {
            data.recordTransaction(candidate)
        }
        if (data.sourceState.hasCompleteData()) {
            firstSideData[candidate] = data
        }
        if (data.targetState.hasCompleteData()) {
            secondSideData[candidate] = data
        }
    }

    fun getTransactionForMarker(marker: ReminderMarker2?): Transaction? {
        return marker?.let { transactionByMarker[it] }
    }

    fun getMatchedIds(): Collection<String> {
        // The key lists are concatenated without deduplication, so a transaction indexed on both
        // sides yields its id twice.
        return firstSideData.keys.map { it.id } + secondSideData.keys.map { it.id }
    }

    fun hasFirstSideData(transaction: Transaction): Boolean {
        return firstSideData.containsKey(transaction)
    }

    fun hasSecondSideData(transaction: Transaction): Boolean {
        return secondSideData.containsKey(transaction)
    }

    fun isMatched(transaction: Transaction): Boolean {
        // A transaction also counts as matched when a context indexed for it on either side
        // reports hasAccountMismatch.
        if (matchedTransactions.contains(transaction)) {
            return true
        }
        if (firstSideData[transaction]?.hasAccountMismatch() == true) {
            return true
        }
        return secondSideData[transaction]?.hasAccountMismatch() == true
    }
}
