/*
 * Collapses payments into one synthetic payment per date and passes those to the inherited
 * clusterPayments. It also remembers which source payment ids each synthetic payment stands for.
 * When a sum cluster or a set of payments is removed, the overrides translate the removed
 * synthetic ids back into the original ids and drop those entries.
 */
package ru.dalretra.mobile.domain.interactor.prediction.clusters

import prediction.ClusterId
import prediction.OperationTag
import prediction.Payment
import ru.dalretra.mobile.domain.interactor.prediction.PredictionComparator
import ru.dalretra.mobile.domain.interactor.prediction.sumByKey

class KeyedClusters(tag: OperationTag, payments: List<Payment>) : Clusters() {
    /**
     * Declared above init, so it is initialised before buildClusters fills it from the
     * constructor. Keys are synthetic ids; values are the ids of the payments on that date.
     */
    private val idsByCluster = HashMap<ClusterId, List<ClusterId>>()

    init {
        super.setClusters(clusterPayments(buildClusters(tag, payments)))
    }

    /**
     * Collects the source ids for every given synthetic id and deletes its entry, so asking for
     * the same id again yields an empty set. Ids with no entry add nothing.
     */
    private fun takeIds(map: MutableMap<ClusterId, List<ClusterId>>, ids: Set<ClusterId>): Set<ClusterId> {
        return HashSet<ClusterId>().apply {
            ids.forEach { id ->
                map[id]?.let { addAll(it) }
                map.remove(id)
            }
        }
    }

    override fun removeSumCluster(sumCluster: SumCluster): Set<ClusterId> {
        // These are synthetic ids, and takeIds maps them back to the payments they were built
        // from.
        val ids = sumCluster.payments.map { it.id }.toSet()
        super.removeSumCluster(sumCluster)
        return takeIds(idsByCluster, ids)
    }

    override fun removePayments(ids: Set<ClusterId>, day: Double?): Set<ClusterId> {
        super.removePayments(ids, day)
        return takeIds(idsByCluster, ids)
    }

    protected open fun buildClusters(tag: OperationTag, payments: List<Payment>): List<Payment> {
        // Ids start at the input count and rise by one per date group, so 5 payments on 3 dates
        // give ids 5, 6 and 7.
        var clusterId = payments.size
        return payments
            .groupBy { it.date }
            .map { (date, payments) ->
                val sum = payments.sumByDouble { it.amount }
                // Keeps the first key and every key whose count is within half of the largest count
                val mccMaps = payments.sortedWith(PredictionComparator()).mapNotNull { it.totals }
                val mccs = mccMaps.sumByKey().let {
                    if (it.isEmpty()) {
                        null
                    } else if (it.size != 1) {
                        // Example: combined values {A:10, B:6, C:4} give max 10. B is kept because
                        // (10-6)/10 = 0.4, while C is dropped at 0.6 unless it is the first key
                        // met. Keys missing from the combined map are skipped.
                        val max = it.values.maxOrNull()!!.toDouble()
                        mutableMapOf<String, Int>().apply {
                            mccMaps.forEach { map ->
                                map.keys.forEach { key ->
                                    it[key]?.let { value ->
                                        if (isEmpty() || (max - value) / max <= 0.5) put(key, value)
                                    }
                                }
                            }
                        }
                    } else {
                        it
                    }
                }
                val merchantMaps = payments.sortedWith(PredictionComparator()).mapNotNull { it.details }
                // The same selection as for the totals keys, applied to details: an empty combined
                // map yields null and a single key is kept as is.
                val merchants = merchantMaps.sumByKey().let {
                    if (it.isEmpty()) {
                        null
                    } else if (it.size != 1) {
                        val max = it.values.maxOrNull()!!.toDouble()
                        mutableMapOf<String, Int>().apply {
                            merchantMaps.forEach { map ->
                                map.keys.forEach { key ->
                                    it[key]?.let { value ->
                                        if (isEmpty() || (max - value) / max <= 0.5) put(key, value)
                                    }
                                }
                            }
                        }
                    } else {
                        it
                    }
                }
                Payment(ClusterId(clusterId), tag, sum, date, mccs, merchants).also {
                    idsByCluster[it.id] = payments.map { payment -> payment.id }
                    clusterId++
                }
            }
    }
}
