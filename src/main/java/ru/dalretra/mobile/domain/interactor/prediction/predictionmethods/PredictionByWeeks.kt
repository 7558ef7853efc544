/*
 * Predicts a tag's operations on a calendar-week grid. Rows count whole weeks between the week
 * containing the period start and each payment's week, and columns are the payment's day of week.
 * For each sum cluster, predictRows() turns the matrix into predicted operations and returns the
 * payments it used. Used payments are removed from tagCluster, and the operations are merged by
 * index into result.
 */
package ru.dalretra.mobile.domain.interactor.prediction.predictionmethods

import prediction.PredictedOperation
import ru.dalretra.mobile.domain.interactor.prediction.PredictionLog
import ru.dalretra.mobile.domain.interactor.prediction.PredictionMatrix
import ru.dalretra.mobile.domain.interactor.prediction.clusters.TagCluster
import ru.dalretra.mobile.domain.interactor.prediction.createLists
import ru.dalretra.mobile.domain.interactor.prediction.formatAmount
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.DateBuilder as DateComponent
import ru.dalretra.mobile.platform.daysSince
import ru.dalretra.mobile.domain.period.WeekPeriod
import ru.dalretra.mobile.platform.toDateBuilder as toBuilder

/**
Предсказание по неделям.

Строка матрицы — номер недели, отсчитываемый от начала недели, в которую попадает начало периода, столбец — день недели.
*/
class PredictionByWeeks: PredictionMethod2() {
    override fun toString(): String {
        return "PredictionByWeeks"
    }

    override fun predict(period: Period, tagCluster: TagCluster): Array<List<PredictedOperation>> {
        val startDate = period.startDate
        val days = period.lengthInDays
        val daysInWeek = 7

        // Start of the week containing the period start. The row formula compares it with the
        // start of each payment's week, so the day difference divided by daysInWeek gives a count
        // of whole weeks.
        val startFirstDay = WeekPeriod(startDate).startDate

        val result = days.createLists()
        for (sumCluster in tagCluster.sumClusters) {
            val sum = sumCluster.sum
            log?.log("Prediction: processing tag ${tagCluster.tag} sum ${formatAmount(sum)}", PredictionLog.LogType.CONSOLE)

            // The column is dayOfWeek minus one, so the smallest weekday value maps to column 0.
            val (matrix, usedPayments) = PredictionMatrix.create(
                startDate,
                days,
                sumCluster.payments,
                daysInWeek,
                { startFirstDay.daysSince(WeekPeriod(it).startDate) / daysInWeek },
                { it.toBuilder().get(DateComponent.dayOfWeek) - 1 },
                3,
                log,
            ).predictRows()

            logPrediction(startDate, tagCluster.tag, sum, matrix)
            tagCluster.removeUsedPayments(sum, usedPayments)
            matrix.forEachIndexed { index, column -> result[index].addAll(column) }
        }
        return result.map { it.toList() }.toTypedArray()
    }

}
