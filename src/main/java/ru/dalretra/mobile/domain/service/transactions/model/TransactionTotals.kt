/*
 * Keeps running income and outcome totals in the main currency, per-transaction sum pairs keyed by
 * id, and a period. removeTransactions subtracts deleted ids, then optionally merges another
 * totals object by widening the period and applying only sum differences. The Boolean result
 * reports any change, and toModel exposes the current state as a SummaryHeaderHolder.
 */
package ru.dalretra.mobile.domain.service.transactions.model

import app.budget.Instrument2
import amount.Amount
import summary.SummaryHeaderHolder
import ru.dalretra.mobile.domain.model.predicate.OperationPredicate
import ru.dalretra.mobile.platform.Decimal

class TransactionTotals(totalIncome: Decimal,
                        totalOutcome: Decimal,
                        private val mainCurrency: Instrument2,
                        period: SummaryHeaderHolder.SummaryHeaderInfo,
                        val transactionSums: MutableMap<String, Pair<Decimal, Decimal>>,
                        private val filter: OperationPredicate,
                        val isLoaded: Boolean) {
    /**
     * Changed only by deltas and never recomputed from transactionSums.
     */
    private var income: Decimal = totalIncome
    private var outcome: Decimal = totalOutcome
    var period: SummaryHeaderHolder.SummaryHeaderInfo = period
        private set

    // Widens the period to cover both totals and applies the sum differences of the other totals
    private fun mergeFrom(other: TransactionTotals): Boolean {
        var isChanged = false

        val newStartDate = if (other.period.startDate < period.startDate) {
            other.period.startDate
        } else {
            period.startDate
        }
        val newEndDate = if (other.period.endDate > period.endDate) {
            other.period.endDate
        } else {
            period.endDate
        }
        // The period is replaced only when it widens, so an equal or narrower other period leaves
        // it and the flag untouched.
        if (newStartDate != period.startDate || newEndDate != period.endDate) {
            period = SummaryHeaderHolder.SummaryHeaderInfo(newStartDate, newEndDate)
            isChanged = true
        }
        other.transactionSums.forEach {
            val currentIncome = it.value.first
            val currentOutcome = it.value.second
            // For a known id only the change is applied: saved (100, 20) and incoming (150, 20)
            // raise income by 50 and leave outcome unchanged.
            if (transactionSums.containsKey(it.key)) {
                val (savedIncome, savedOutcome) = transactionSums.getValue(it.key)
                if (currentIncome != savedIncome || currentOutcome != savedOutcome) {
                    isChanged = true
                    income += currentIncome - savedIncome
                    outcome += currentOutcome - savedOutcome
                }
            } else {
                isChanged = true
                income += currentIncome
                outcome += currentOutcome
            }
            // Stores the incoming pair so that later merges compare against it.
            transactionSums[it.key] = it.value
        }
        return isChanged
    }

    fun toModel(): SummaryHeaderHolder {
        return SummaryHeaderHolder(
                Amount(income, mainCurrency),
                Amount(outcome, mainCurrency),
                period, filter)
    }

    fun removeTransactions(other: TransactionTotals?, deletedTransactions: List<String>): Boolean {
        var isChanged = false
        // Ids missing from transactionSums are ignored, and a repeated id is subtracted once
        // because the first pass removes it.
        deletedTransactions.forEach { transactionId ->
            if (transactionSums.containsKey(transactionId)) {
                isChanged = true
                val (removedIncome, removedOutcome) = transactionSums.getValue(transactionId)
                income -= removedIncome
                outcome -= removedOutcome
                transactionSums.remove(transactionId)
            }
        }

        // mergeFrom is evaluated first, so it runs even after deletions changed something, and a
        // null other returns only the deletion result.
        return other?.let { mergeFrom(it) || isChanged } ?: isChanged
    }
}
