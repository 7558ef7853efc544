/*
 * Base for lists of SumCluster that subclasses fill by assigning clusters, possibly from
 * clusterPayments, which groups positive and negative payments separately with ClusterBuilder. get
 * and size read that list, and the two removal methods edit it in place.
 */
package ru.dalretra.mobile.domain.interactor.prediction.clusters

import prediction.ClusterId
import prediction.Payment

abstract class Clusters : AbstractList<SumCluster>() {

    /**
     * Must be assigned before get or size runs, or the lateinit access throws.
     */
    protected lateinit var clusters: MutableList<SumCluster>

    /**
     * Without the JvmName this function would clash on the JVM with the property's setter, which
     * has the same erased signature.
     */
    @JvmName("assignClusters")
    protected fun setClusters(list: List<SumCluster>) { clusters = list.toMutableList() }

    override fun get(index: Int): SumCluster = clusters[index]

    override val size: Int get() = clusters.size

    protected fun clusterPayments(payments: List<Payment>): List<SumCluster> {
        val plusClusterBuilder = ClusterBuilder()
        val minusClusterBuilder = ClusterBuilder()
        payments.forEach { payment ->
            when {
                // Zero amounts reach neither builder and are dropped. Positive groups come before
                // negative ones in the result.
                payment.amount > .0 -> plusClusterBuilder.addOperation(payment)
                payment.amount < .0 -> minusClusterBuilder.addOperation(payment)
            }
        }
        return ArrayList<SumCluster>().apply {
            addAll(plusClusterBuilder.buildClusters())
            addAll(minusClusterBuilder.buildClusters())
        }
    }

    /**
     * Removes given sumCluster from this Cluster and returns ids which were used by it
     */
    open fun removeSumCluster(sumCluster: SumCluster): Set<ClusterId> =
        sumCluster.payments
            .map { ClusterId.of(it.id) }
            .toSet()
            .also {
                clusters.remove(sumCluster)
            }

    /**
     * This version ignores maxSum, returns ids unchanged and leaves emptied clusters in the list.
     */
    open fun removePayments(ids: Set<ClusterId>, maxSum: Double? = null): Set<ClusterId> {
        clusters.forEach { it.payments.removeAll { ids.contains(ClusterId.of(it.id)) } }
        return ids
    }
}
