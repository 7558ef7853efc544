/*
 * Predicts repeating payments of one tag whose gaps are roughly constant but not tied to calendar
 * months. predict walks each sum cluster of the tag and takes the mean gap in days between
 * consecutive payment dates. It rejects clusters that are too short, too irregular or too stale,
 * then steps forward from the latest payment into a per-day array indexed by offset from the
 * period start. Each accepted cluster is removed from the tag cluster and its per-day lists are
 * merged into the shared result.
 */
package ru.dalretra.mobile.domain.interactor.prediction.predictionmethods

import kotlin.math.abs
import kotlin.math.round
import prediction.PredictedOperation
import ru.dalretra.mobile.domain.interactor.prediction.PredictionComparator
import ru.dalretra.mobile.domain.interactor.prediction.PredictionLog
import ru.dalretra.mobile.domain.interactor.prediction.clusters.TagCluster
import ru.dalretra.mobile.domain.interactor.prediction.createLists
import ru.dalretra.mobile.domain.interactor.prediction.formatAmount
import ru.dalretra.mobile.domain.interactor.prediction.mean
import ru.dalretra.mobile.domain.interactor.prediction.stdDev
import ru.dalretra.mobile.domain.interactor.prediction.sumByKey
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.UuidGenerator
import ru.dalretra.mobile.platform.daysSince

class PredictionByFreePeriod: PredictionMethod2() {
    override fun predict(period: Period, tagCluster: TagCluster): Array<List<PredictedOperation>> {
        val startDate = period.startDate
        val daysInPeriod = period.lengthInDays
        val result = daysInPeriod.createLists()
        tagCluster.sumClusters.forEach { sumCluster ->
            val sum = sumCluster.sum
            val payments = sumCluster.payments
            log?.log("processing tag ${tagCluster.tag} sum ${formatAmount(sum)}", PredictionLog.LogType.CONSOLE)
            // At least four payments, giving three gaps, are needed before a mean and spread are
            // computed.
            if (payments.size < 4) {
                return@forEach
            }
            // Gap i is the days from payment i+1 to payment i, so the list is read newest first;
            // payments 20, 13, 6 and -1 days after some day give gaps 7, 7 and 7 and a mean of 7.
            val frequencies = payments.subList(0, payments.size - 1).mapIndexed { inx, it ->
                    it.date.daysSince(payments[inx + 1].date) }
            val frequency = frequencies.mean()
            // с нулевой частотой платежи не предсказываем
            if (frequency < 0.0001) return@forEach
            if (payments.size > 1) {
                // A cluster is dropped once the spread of its gaps reaches half the mean; gaps 5,
                // 9 and 7 (mean 7) pass, since their spread stays under 3.5 days.
                val stdDev = frequencies.stdDev(frequency)
                if (stdDev >= abs(frequency) * 0.5) return@forEach
            } else {
                return@forEach
            }
            // firstDay counts the days from the first payment, treated as the latest, to the
            // period start; it is skipped beyond 31 days or beyond two mean gaps.
            val firstDay = startDate.daysSince(payments.first().date)
            //предсказываем только в ближайшем месяце
            if (firstDay > 31) return@forEach
            if (firstDay > 2 * frequency) return@forEach

            // The rounded gap is both the step of the projection and the period stored on each
            // prediction.
            val roundedFrequency = round(frequency).toInt()
            val tempResult = daysInPeriod.createLists()
            val predictGroupId = UuidGenerator.newUuid()

            val comments = payments.sortedWith(PredictionComparator())
                .mapNotNull { it.totals }
            // Totals are counted per key across payments; with counts a=4, b=2 and c=1 the maximum
            // is 4, so b stays at (4-2)/4 = 0.5, while c, at 0.75, is dropped unless it is the
            // first key met in sorted order.
            val commentsMap = comments.sumByKey().let { counted ->
                when {
                    counted.isEmpty() -> null
                    counted.size == 1 -> counted
                    else -> {
                        val max = counted.values.maxOrNull()!!.toDouble()
                        // the first key always stays, the others only if close enough to the most frequent one
                        val filtered = LinkedHashMap<String, Int>()
                        comments.forEach { comment ->
                            comment.keys.forEach { key ->
                                counted[key]?.let { count ->
                                    if (filtered.isEmpty() || (max - count) / max <= 0.5) {
                                        filtered[key] = count
                                    }
                                }
                            }
                        }
                        filtered
                    }
                }
            }

            val payees = payments.sortedWith(PredictionComparator())
                .mapNotNull { it.details }
            // Details are filtered by the same rule as totals and give the payee counts stored on
            // each prediction.
            val payeesMap = payees.sumByKey().let { counted ->
                when {
                    counted.isEmpty() -> null
                    counted.size == 1 -> counted
                    else -> {
                        val max = counted.values.maxOrNull()!!.toDouble()
                        // the first key always stays, the others only if close enough to the most frequent one
                        val filtered = LinkedHashMap<String, Int>()
                        payees.forEach { payee ->
                            payee.keys.forEach { key ->
                                counted[key]?.let { count ->
                                    if (filtered.isEmpty() || (max - count) / max <= 0.5) {
                                        filtered[key] = count
                                    }
                                }
                            }
                        }
                        filtered
                    }
                }
            }

            (firstDay - roundedFrequency downTo -tempResult.size + 1 step roundedFrequency).forEach { inx ->
                if (inx <= 0) tempResult[-inx].add(
                    PredictedOperation(sum, commentsMap, roundedFrequency, predictGroupId, payeesMap)
                )
            }
            // The projection steps back from firstDay - roundedFrequency by the gap, and each
            // non-positive index n fills day -n; for firstDay 10, gap 7 and a 30-day period the
            // indices are 3, -4, -11, -18 and -25, so days 4, 11, 18 and 25 get a prediction.
            logPrediction(startDate, tagCluster.tag, sum, tempResult)
            // The accepted cluster is taken out of tagCluster before its day lists are appended to
            // the result at the same offsets.
            tagCluster.removeSumCluster(sumCluster)
            tempResult.forEachIndexed { index, list ->
                result[index].addAll(list)
            }
        }
        // Each day's list is copied into a read-only list for the returned array.
        return result.map { it.toList() }.toTypedArray()
    }

    override fun toString(): String = "PredictionByFreePeriod"
}
