/*
 * Puts all of a tag's payments, of either sign, into one SumCluster ordered newest first. Its sum
 * is the median() result when the standard deviation is within 10% of the absolute mean, otherwise
 * the newest payment's amount.
 */
package ru.dalretra.mobile.domain.interactor.prediction.clusters

import kotlin.math.abs
import prediction.OperationTag
import prediction.Payment
import ru.dalretra.mobile.domain.interactor.prediction.mean
import ru.dalretra.mobile.domain.interactor.prediction.stdDev
import ru.dalretra.mobile.platform.median

internal class SingleCluster(tag: OperationTag, payments: List<Payment>) : Clusters() {
    init {
        // With no payments the list is empty, so size is 0.
        clusters = if (payments.isEmpty()) ArrayList() else {
            val sortedPayments = sortPayments(tag, payments).toMutableList()

            val sums = sortedPayments.map { it.amount }
            val mean = sums.mean()
            val clusterSum = if (sums.stdDev(mean) <= .1 * abs(mean)) {
                sums.median()
            } else
                sortedPayments.first().amount
            arrayListOf(SumCluster(clusterSum, sortedPayments))
        }
    }

    /**
     * tag is not used by this ordering.
     */
    protected open fun sortPayments(tag: OperationTag, payments: List<Payment>) =
        payments.sortedByDescending { it.date }

}
