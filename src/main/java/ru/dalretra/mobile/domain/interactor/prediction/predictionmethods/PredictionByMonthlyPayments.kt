/*
 * Predicts payments of one tag that recur once per calendar month on a similar day. predict takes
 * the tag's monthly sum clusters. It keeps those whose consecutive payments are one month apart,
 * fall within ten days of the same day of month, and whose latest payment is recent. It then steps
 * forward using PredictionMethod.getPeriodLength to place each expected payment in a per-day array
 * indexed from the period start. Predicted clusters are removed from the tag cluster and their
 * days merged into the shared result.
 */
package ru.dalretra.mobile.domain.interactor.prediction.predictionmethods

import kotlin.math.abs
import prediction.PredictedOperation
import ru.dalretra.mobile.domain.interactor.prediction.PredictionComparator
import ru.dalretra.mobile.domain.interactor.prediction.PredictionLog
import ru.dalretra.mobile.domain.interactor.prediction.clusters.TagCluster
import ru.dalretra.mobile.domain.interactor.prediction.createLists
import ru.dalretra.mobile.domain.interactor.prediction.formatAmount
import ru.dalretra.mobile.domain.interactor.prediction.sumByKey
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.UuidGenerator
import ru.dalretra.mobile.platform.daysSince
import ru.dalretra.mobile.platform.toDateBuilder
import ru.dalretra.mobile.platform.addDays

class PredictionByMonthlyPayments: PredictionMethod2() {

    /**
     * This is the largest allowed day-of-month difference between consecutive payments, and also
     * the grace added to the previous month's length when judging recency.
     */
    private val maxDayDifference = 10

    /**
     * Only day-of-month numbers are compared, with no wrap across month ends: the 5th and the 14th
     * are 9 apart and pass, while the 2nd and the 30th are 28 apart and fail.
     */
    private fun dayOfMonthDistance(date1: PlatformDate, date2: PlatformDate): Int {
        return abs(
            date1.toDateBuilder().get(DateBuilder.dayOfMonth) -
                    date2.toDateBuilder().get(DateBuilder.dayOfMonth)
        )
    }

    /**
     * Returns the absolute MonthPeriod unit difference between the months of the two dates; the
     * regularity check needs exactly 1 for each consecutive pair.
     */
    private fun dayDistance(date1: PlatformDate, date2: PlatformDate): Int {
        return abs(MonthPeriod(date1).unitsSince(MonthPeriod(date2)))
    }

    override fun predict(period: Period, tagCluster: TagCluster): Array<List<PredictedOperation>> {
        val startDate = period.startDate
        val daysInPeriod = period.lengthInDays
        val result = daysInPeriod.createLists()
        tagCluster.getMonthlyCluster().forEach { sumCluster ->
            val sum = sumCluster.sum
            val payments = sumCluster.payments

            // Two payments give the single pair that the regularity check needs.
            if (payments.size < 2) {
                return@forEach
            }
            log?.log("processing tag ${tagCluster.tag} sum ${formatAmount(sum)}", PredictionLog.LogType.CONSOLE)

            var isRegular = true
            // Pairs are compared in list order, and the first pair failing either test marks the
            // whole cluster irregular.
            for (i in 1 until payments.size) {
                if (
                    dayDistance(
                        payments[i - 1].date,
                        payments[i].date
                    ) != 1 || dayOfMonthDistance(
                        payments[i - 1].date, payments[i].date
                    ) > maxDayDifference
                ) {
                    isRegular = false
                    break
                }
            }

            // This counts the days from the first payment, taken as the latest, to the period
            // start.
            val distanceToLastOperation = startDate.daysSince(payments.first().date)
            // With a 30-day previous month the cutoff is 40 days, so a last payment 41 days before
            // the start rejects the cluster.
            val monthPrevious = MonthPeriod(startDate).shift(-1)

            // An irregular sum cluster, or a last payment older than the previous month plus ten
            // days, is skipped; other clusters of this tag are still predicted.
            if (!isRegular || distanceToLastOperation > maxDayDifference + MonthPeriod.daysInMonth(
                    monthPrevious.year,
                    monthPrevious.month
                )
            ) return@forEach

            val tempResult = daysInPeriod.createLists()

            val comments = payments.sortedWith(PredictionComparator())
                .mapNotNull { it.totals }
            // Totals and details are filtered alike: with counts 4, 3 and 1 the maximum is 4, so
            // the count-3 key stays at 0.25 and the count-1 key goes at 0.75 unless it is met
            // first.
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
            val payeesCounted = payees.sumByKey()
            // An empty count gives null; otherwise the same half-of-maximum filter as for totals
            // applies.
            val payeesMap = if (payeesCounted.isEmpty()) null
            else if (payeesCounted.size == 1) payeesCounted
            else {
                val max = payeesCounted.values.maxOrNull()!!.toDouble()
                // the first key always stays, the others only if close enough to the most frequent one
                val filtered = LinkedHashMap<String, Int>()
                payees.forEach { payee ->
                    payee.keys.forEach { key ->
                        payeesCounted[key]?.let { count ->
                            if (filtered.isEmpty() || (max - count) / max <= 0.5) {
                                filtered[key] = count
                            }
                        }
                    }
                }
                filtered
            }

            // value is the offset of the next expected payment from the start: zero or negative
            // means that many days into the period, while positive means it was due before the
            // period.
            var length = PredictionMethod.getPeriodLength(payments.first().date)
            var value = distanceToLastOperation - length
            val predictionGroupId = UuidGenerator.newUuid()

            // Each pass handles one occurrence; if getPeriodLength gives 31, a distance of 25
            // yields value -6 on day 6; 33 yields 2, under 31 * 0.25, on day 0; 40 yields 9, which
            // is skipped.
            while (value > -tempResult.size) {
                if (value > 0 && value < length * 0.25) {
                    tempResult[0].add(
                        PredictedOperation(sum, commentsMap, length, predictionGroupId, payeesMap)
                    )
                } else if (value <= 0) {
                    tempResult[-value].add(
                        PredictedOperation(sum, commentsMap, length, predictionGroupId, payeesMap)
                    )
                }

                // The next step length is taken at the date of the occurrence just handled, so
                // each step can differ in length.
                length = PredictionMethod.getPeriodLength(startDate.addDays(-value))
                value -= length
            }

            logPrediction(startDate, tagCluster.tag, sum, tempResult)

            // Once predicted, the cluster is removed from the tag's monthly clusters.
            tagCluster.removeMonthlySumCluster(sumCluster)

            // Day lists are appended to the shared result at the same offsets.
            tempResult.forEachIndexed { index, list -> result[index].addAll(list) }
        }
        return result.map { it.toList() }.toTypedArray()
    }

    override fun toString(): String = "PredictionByMonthlyPayments"
}
