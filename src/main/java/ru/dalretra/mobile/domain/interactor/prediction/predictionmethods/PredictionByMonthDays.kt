/*
 * Predicts a tag's operations per day of a period from each of its sum clusters, anchoring
 * payments to the period start's day of month. Rows count anchored months back, and columns count
 * up to 31 days after the anchor. The matrix looks back two rows and predicts with the mode given
 * at construction. Each result is logged, the used payments are removed from the tag cluster, and
 * the per-day operations are merged into one list per period day.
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

/**
 * Прогнозирование с привязкой ко дню месяца
 */
class PredictionByMonthDays(private val mode: Int = 0) : PredictionMethod2() {
    override fun predict(period: Period, tagCluster: TagCluster): Array<List<PredictedOperation>> {
        val periodStartDate = period.startDate
        val lists = period.lengthInDays.createLists()
        tagCluster.sumClusters.forEach { node ->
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
            ).apply { lookback = 2 }.predictByPeriod(sum, mode)
            logPrediction(
                startDate = periodStartDate,
                tag = tagCluster.tag,
                sum = sum,
                newPrediction = predicted
            )
            tagCluster.removeUsedPayments(sum, predictedPayments)
            predicted.forEachIndexed { index, payments -> lists[index].addAll(payments) }
        }
        return lists.map { it.toList() }.toTypedArray()
    }

    /**
     * Any nonzero mode is reported as the inexact variant.
     */
    override fun toString(): String = if (mode == 0) "PredictionByMonthDays" else "PredictionByMonthDaysInexact"

    companion object {
        fun dayIndex(date: PlatformDate, firstDate: PlatformDate): Int? {
            val monthLength = 31
            // Moves the period start back by the row's month count to get that row's anchor date,
            // then counts days from it.
            val dayIndex = date.daysBetween(firstDate.plusMonths(-dayOffset(date, firstDate)))
            if (dayIndex < 0 || dayIndex >= monthLength) {
                return null
            }
            return dayIndex
        }

        fun dayOffset(date: PlatformDate, firstDate: PlatformDate): Int {
            val firstDateDayOfMonth = firstDate.toDateBuilder().get(DateBuilder.dayOfMonth)
            val monthsBetween = MonthPeriod(firstDate).unitsSince(MonthPeriod(date))
            // Example: with the period starting on the 15th and unitsSince giving 2, a date on the
            // 20th is in row 2. A date on the 10th is in row 3, because it precedes that month's
            // anchor.
            val offset = if (date.toDateBuilder().get(DateBuilder.day) >= firstDateDayOfMonth) {
                monthsBetween
            } else {
                monthsBetween + 1
            }
            return offset
        }
    }

}
