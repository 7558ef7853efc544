/*
 * Splits payments of one sign into groups of similar size. Payments are collected by addOperation,
 * then buildClusters drops duplicates, sorts by absolute amount from largest down and hands the
 * list to groupPayments, whose every pass forms one group. Groups under three payments are
 * dropped, and each remaining group becomes a SumCluster whose sum is the mean, or the median()
 * result when the spread is small.
 */
package ru.dalretra.mobile.domain.interactor.prediction.clusters

import kotlin.math.abs
import prediction.Payment
import ru.dalretra.mobile.domain.interactor.prediction.mean
import ru.dalretra.mobile.domain.interactor.prediction.stdDev
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.median

/**
 * Будет разбивать операции на кластеры по сумме и дате
 */
internal class ClusterBuilder {
    /**
     * Nothing clears this, so every buildClusters call uses all payments added so far.
     */
    private val payments = ArrayList<Payment>()

    /**
     * Needs ops sorted by absolute amount, descending, because the early break relies on it.
     * cluster[i] marks payments taken by any pass, including groups later dropped as too small, so
     * those payments are never reconsidered.
     */
    private fun groupPayments(ops: List<Payment>, minCount: Int, clusterSize: Int = 3): List<List<Payment>> {
        val minCount = Math.max(minCount, 1)
        val clusterSize = Math.max(clusterSize, 3)
        var i = -1
        var nextIndex = -1
        var clusterNo = -1
        val cluster = Array(ops.size) { -1 }
        val used = HashSet<PlatformDate>(ops.size)
        val list = ArrayList<List<Payment>>()
        var currentList = ArrayList<Payment>()
        // Each pass keeps or discards the previous group, then resumes at nextIndex, the first
        // payment the previous pass rejected or skipped. The loop ends when a pass reaches the end
        // of the list without doing either.
        do {
            if (currentList.size >= minCount) {
                list.add(currentList)
                currentList = ArrayList()
            } else {
                currentList.clear()
            }
            used.clear()
            if (i >= 0) {
                i = nextIndex - 1
            } else
                i = -1
            var maxVal = -1.0
            nextIndex = -1
            while (++i < ops.size) {
                val op = ops[i]
                if (cluster[i] >= 0)
                    continue

                val amount = abs(op.amount)

                // With clusterSize 3, amounts 100, 95, 90, 80 give a threshold of 85. After the
                // third member it becomes 80.75 (85% of 95), so 80 ends this group and starts the
                // next pass.
                if (amount < maxVal)    // Это не кластер
                {
                    if (nextIndex < 0)
                        nextIndex = i
                    break
                }

                var clNo: Int
                if (maxVal < 0) // Начало формирования нового кластера
                {
                    clNo = ++clusterNo
                } else {
                    //Не принимаем операции, выполнявшиеся в ту же дату
                    if (used.contains(op.date)) {
                        // A payment skipped for its date stays unassigned, so a later pass can
                        // take it.
                        if (nextIndex < 0)
                            nextIndex = i
                        continue
                    }
                    clNo = clusterNo
                }

                cluster[i] = clNo
                currentList.add(op)
                used.add(op.date)

                if (maxVal < 0) {
                    maxVal = .85 * amount   // Выбираем операции не меньше 85% самой крупной в кластере
                } else {
                    if (currentList.size >= clusterSize) // Если больше кластерСайз операций, двигаем фильтр
                    {
                        // The threshold now follows the member clusterSize − 2 places before the
                        // newest one. For size 3 that is the one just before it.
                        maxVal = .85 * abs(currentList[currentList.size - clusterSize + 1].amount)
                    }
                }
            }
        } while (nextIndex >= 0)

        // The loop exits before its own keep-or-discard step, so the last group is kept only here.
        if (currentList.size >= minCount) {
            list.add(currentList)
        }
        return list

    }

    fun addOperation(operation: Payment) {
        payments.add(operation)
    }

    fun buildClusters(): List<SumCluster> {
        val clusters = groupPayments(payments.toHashSet().sortedByDescending { abs(it.amount) }, 3)
        return ArrayList<SumCluster>().apply {
            clusters.forEach { cluster ->
                val sums = cluster.map { it.amount }
                var mean = sums.mean()
                // For example, 100, 102, 98 have a standard deviation of about 1.63, which is
                // within 10 (10% of 100), so median() is used.
                if (sums.stdDev(mean) <= 0.1 * abs(mean)) {
                    mean = sums.median()
                }
                add(SumCluster(mean, cluster.toMutableList()))
            }
        }
    }
}
