/*
 * Predicts a tag's operations per day of a period from its date clusters. Each cluster's payments
 * go into a 31-column matrix whose rows are anchored months back from the period start and whose
 * columns are days after that month's anchor date. Each matrix prediction is logged, the days it
 * used are removed from the tag cluster, and its per-day operations are merged into one list per
 * day of the period.
 */
package ru.dalretra.mobile.domain.interactor.prediction.predictionmethods

import prediction.PredictedOperation
import ru.dalretra.mobile.domain.interactor.prediction.PredictionLog
import ru.dalretra.mobile.domain.interactor.prediction.PredictionMatrix
import ru.dalretra.mobile.domain.interactor.prediction.clusters.TagCluster
import ru.dalretra.mobile.domain.interactor.prediction.createLists
import ru.dalretra.mobile.domain.interactor.prediction.formatAmount
import ru.dalretra.mobile.domain.interactor.prediction.plusMonths
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.daysBetween
import ru.dalretra.mobile.platform.toDateBuilder

class PredictionByMonthDayTotals : PredictionMethod2() {
    override fun predict(period: Period, tagCluster: TagCluster): Array<List<PredictedOperation>> {
        val periodStartDate = period.startDate
        val lists = period.lengthInDays.createLists()
        tagCluster.getDateCluster().forEach { node ->
            val sum = node.sum
            val payments = node.payments
            log?.log("processing tag ${tagCluster.tag} sum ${formatAmount(sum)}", PredictionLog.LogType.CONSOLE)
            val (predicted, predictedPayments) =  PredictionMatrix.create(
                startDate = periodStartDate,
                predictionSize = period.lengthInDays,
                payments = payments,
                colsNumberIn = 31,
                getRowNumber = { dayOffset(it, periodStartDate) },
                getColumnNumber = { dayIndex(it, periodStartDate) },
                log = log
            ).predictByPeriod(sum)
            logPrediction(
                startDate = periodStartDate,
                tag = tagCluster.tag,
                sum = sum,
                newPrediction = predicted
            )
            // Called once per node, with that node's sum and the payments the matrix prediction
            // used.
            tagCluster.removeUsedDays(sum, predictedPayments)
            predicted.forEachIndexed { index, payments -> lists[index].addAll(payments) }
        }
        return lists.map { it.toList() }.toTypedArray()
    }

    override fun toString(): String = "PredictionByMonthDayTotals"

    companion object {
        fun dayIndex(date: PlatformDate, firstDate: PlatformDate): Int? {
            val monthLength = 31
            // Uses PredictionByMonthDays.dayOffset, whose body matches the one below.
            val dayOffset = PredictionByMonthDays.dayOffset(date, firstDate)
            val firstDateRelativeToDayOfMonth = firstDate.plusMonths(-dayOffset)
            val dayIndex = date.daysBetween(firstDateRelativeToDayOfMonth)
            // Only offsets 0..30 fit the 31 matrix columns. Anything else returns null, and the
            // date gets no column.
            if (dayIndex < 0 || dayIndex >= monthLength) {
                return null
            }
            return dayIndex
        }

        fun dayOffset(date: PlatformDate, firstDate: PlatformDate): Int {
            val firstDateDayOfMonth = firstDate.toDateBuilder().get(DateBuilder.dayOfMonth)
            val monthsBetween = MonthPeriod(firstDate).unitsSince(MonthPeriod(date))
            // Dates on or after the anchor day of month stay in the month counted by unitsSince,
            // while earlier days belong one month further back. With the period starting on the
            // 15th and unitsSince giving 2, the 20th yields 2 and the 10th yields 3.
            val offset = if (date.toDateBuilder().get(DateBuilder.day) >= firstDateDayOfMonth) {
                monthsBetween
            } else {
                monthsBetween + 1
            }
            return offset
        }
    }
}
