/*
 * Keeps one tag's payments keyed by ClusterId and builds clustered views of them, logging each
 * view when a log is given. sumClusters is built once on first access, the date and monthly views
 * are cached until a removal resets them, and a period view is made fresh on every call. Each
 * removal edits one view in place, drops the used ids from payments and resets the other cached
 * views so they are rebuilt from what remains.
 */
package ru.dalretra.mobile.domain.interactor.prediction.clusters

import prediction.ClusterId
import prediction.OperationTag
import prediction.Payment
import ru.dalretra.mobile.domain.interactor.prediction.PredictionLog
import ru.dalretra.mobile.domain.interactor.prediction.formatAmount
import ru.dalretra.mobile.domain.period.Period

class TagCluster(val tag: OperationTag, private val log: PredictionLog?) {
    /**
     * Payments added after first access never reach this view. Removals edit it in place instead
     * of rebuilding it.
     */
    val sumClusters: Clusters by lazy {
        PlainClusters(tag, payments.values.toList())
            .also {
                log?.log("Created sum cluster for tag $tag:")
                printClusters(it)
            }
    }
    private var dateCluster: Clusters? = null
    private var monthlyCluster: Clusters? = null
    /**
     * Keyed by ClusterId.of(id), so a payment with an existing id replaces the older one.
     */
    private val payments = HashMap<ClusterId, Payment>()

    private fun printClusters(clusters: Clusters) {
        log ?: return
        clusters.forEach { cluster ->
            val clusterSum = cluster.sum
            val paymentsIds = cluster.payments
            log.log("Mean sum = ${formatAmount(clusterSum)} {${paymentsIds.joinToString { it.describe() }}}")
        }
    }

    /**
     * Cached date and monthly views are not reset, so they miss this payment until a removal
     * clears them.
     */
    fun addOperation(operation: Payment) {
        payments[ClusterId.of(operation.id)] = operation
    }

    fun getDateCluster(): Clusters {
        if (dateCluster == null) {
            dateCluster = KeyedClusters(tag, payments.values.toList())
                .also {
                    log?.log("Created date cluster for tag $tag:")
                    printClusters(it)
                }
        }
        return dateCluster!!
    }

    fun getMonthlyCluster(): Clusters {
        if (monthlyCluster == null) {
            monthlyCluster = SingleCluster(tag, payments.values.toList())
                .also {
                    log?.log("Created monthly payment cluster for tag $tag:")
                    printClusters(it)
                }
        }
        return monthlyCluster!!
    }

    fun createPeriodCluster(period: Period): Clusters {
        return MonthlyClusters(tag, payments.values.toList(), period)
            .also {
                log?.log("Created period payments cluster for tag $tag:")
                printClusters(it)
            }
    }

    fun removeSumCluster(sumCluster: SumCluster) {
        val usedIds = sumClusters.removeSumCluster(sumCluster)
        dateCluster = null
        payments.keys.removeAll(usedIds)
        monthlyCluster = null
    }

    /**
     * The monthly view is edited in place and kept; only the date view is reset.
     */
    fun removeMonthlySumCluster(sumCluster: SumCluster) {
        val usedIds = getMonthlyCluster().removeSumCluster(sumCluster)
        sumClusters.removeSumCluster(sumCluster)
        dateCluster = null
        payments.keys.removeAll(usedIds)
    }

    /**
     * Sums and payments change only if the date view was already built, and then by the ids it
     * returns rather than usedDays. The monthly view is reset in every case.
     */
    fun removeUsedDays(maxSum: Double, usedDays: Set<ClusterId>) {
        dateCluster?.removePayments(usedDays, maxSum)?.let { usedIds ->
            sumClusters.removePayments(usedIds)
            payments.keys.removeAll(usedIds)
        }
        monthlyCluster = null
    }

    /**
     * Reading sumClusters here builds it if it has not been accessed yet.
     */
    fun removeUsedPayments(maxSum: Double, usedPayments: Set<ClusterId>) {
        val usedIds = sumClusters.removePayments(usedPayments, maxSum)
        dateCluster = null
        monthlyCluster = null
        payments.keys.removeAll(usedIds)
    }
}
