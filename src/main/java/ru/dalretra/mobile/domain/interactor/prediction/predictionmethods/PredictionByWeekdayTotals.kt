/*
 * Predicts a tag's operations by weekday, working from the tag's date clusters rather than its sum
 * clusters. Each date cluster's payments go into a seven-column PredictionMatrix. Its rows are
 * weeks counted from the day before the period, and its columns are weekdays relative to the
 * period's first weekday. predictByPeriod(sum) returns the predicted operations and the days it
 * used. Those days are removed from tagCluster, and the operations are merged by index into
 * result.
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
import ru.dalretra.mobile.platform.addDays as addingDays
import ru.dalretra.mobile.platform.daysSince
import ru.dalretra.mobile.platform.toDateBuilder as toBuilder

/**
Предсказание по дням недели для кластеров по датам.

Строка матрицы — номер недели, отсчитываемый от вчерашнего дня, столбец — день недели относительно дня недели начала периода.
*/

class PredictionByWeekdayTotals: PredictionMethod2() {

    override fun predict(period: Period, tagCluster: TagCluster): Array<List<PredictedOperation>> {
        val startDate = period.startDate
        val days = period.lengthInDays
        val daysInWeek = 7
        val firstDayOfWeek = startDate.toBuilder().get(DateComponent.dayOfWeek)
        val yesterday = startDate.addingDays(-1)

        val result = days.createLists()
        for (sumCluster in tagCluster.getDateCluster()) {
            val sum = sumCluster.sum

            log?.log("Prediction: processing tag ${tagCluster.tag} sum ${formatAmount(sum)}", PredictionLog.LogType.CONSOLE)

            // For the column, take a period starting on weekday 3: a payment on weekday 5 gives (7
            // - 3 + 5) % 7 = 2, and one on weekday 1 gives 5. Adding daysInWeek first keeps the
            // operand non-negative. For the row, a payment dated yesterday gets 0 / 7 + 1 = 1.
            val (matrix, usedDays) = PredictionMatrix.create(
                startDate,
                days,
                sumCluster.payments,
                daysInWeek,
                { yesterday.daysSince(it) / 7 + 1 },
                { (daysInWeek - firstDayOfWeek + it.toBuilder().get(DateComponent.dayOfWeek)) % daysInWeek },
                3,
                log,
            ).predictByPeriod(sum)

            logPrediction(startDate, tagCluster.tag, sum, matrix)
            // Removes days rather than payments, matching the date clusters iterated here.
            tagCluster.removeUsedDays(sum, usedDays)
            matrix.forEachIndexed { index, column -> result[index].addAll(column) }
        }
        return result.map { it.toList() }.toTypedArray()
    }

    override fun toString(): String {
        return "PredictionByWeekdayTotals"
    }
}
