/*
 * Predicts a tag's operations by weekday from its sum clusters. For each sum, the cluster's
 * payments fill a seven-column PredictionMatrix. Its rows are week numbers counted from the day
 * before the period, and its columns are weekdays relative to the period's starting weekday.
 * predictByPeriod(sum) returns the predicted operations and the payments it used. Used payments
 * are removed from tagCluster before the next sum, and the operations are merged by index into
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
Предсказание по дням недели.

Строка матрицы — номер недели, отсчитываемый от вчерашнего дня, столбец — день недели относительно дня недели начала периода.
*/

class PredictionByWeekdays: PredictionMethod2() {
    override fun toString(): String {
        return "PredictionByWeekdays"
    }

    override fun predict(period: Period, tagCluster: TagCluster): Array<List<PredictedOperation>> {
        val startDate = period.startDate
        val days = period.lengthInDays
        val daysInWeek = 7
        // Weekday of the period start; the column formula subtracts it so that this weekday
        // becomes column 0 and the following weekdays come after it in order.
        val firstDayOfWeek = startDate.toBuilder().get(DateComponent.dayOfWeek)
        val yesterday = startDate.addingDays(-1)

        val result = days.createLists()
        for (sumCluster in tagCluster.sumClusters) {
            val sum = sumCluster.sum

            log?.log("Prediction: processing tag ${tagCluster.tag} sum ${formatAmount(sum)}", PredictionLog.LogType.CONSOLE)

            val (matrix, usedPayments) = PredictionMatrix.create(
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
            // This changes tagCluster in place, removing payments rather than days, unlike the
            // date-cluster variant.
            tagCluster.removeUsedPayments(sum, usedPayments)
            matrix.forEachIndexed { index, column -> result[index].addAll(column) }
        }
        return result.map { it.toList() }.toTypedArray()
    }
}
