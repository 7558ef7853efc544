/*
 * Builds a month-by-day forecast for one tag cluster over a period. For each sum cluster, its
 * payments fill a 31-column PredictionMatrix keyed by month offset and day of month. predictRows()
 * returns the predicted operations and the payments it used. Those payments are removed from
 * tagCluster, and the operations are merged by index into result, which is returned as an array of
 * lists.
 */
package ru.dalretra.mobile.domain.interactor.prediction.predictionmethods

import prediction.PredictedOperation
import ru.dalretra.mobile.domain.interactor.prediction.PredictionLog
import ru.dalretra.mobile.domain.interactor.prediction.PredictionMatrix
import ru.dalretra.mobile.domain.interactor.prediction.clusters.TagCluster
import ru.dalretra.mobile.domain.interactor.prediction.createLists
import ru.dalretra.mobile.domain.interactor.prediction.formatAmount
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.DateBuilder as DateComponent
import ru.dalretra.mobile.platform.toDateBuilder as toBuilder

/**
Предсказание по месяцам.

Для предсказания используется матрица с 31 столбцом: строка — номер месяца, отсчитываемый от месяца начала периода, столбец — день месяца (1..31).
*/
class PredictionByMonths : PredictionMethod2() {
    override fun predict(period: Period, tagCluster: TagCluster): Array<List<PredictedOperation>> {
        val startDate = period.startDate
        val days = period.lengthInDays

        // Month containing the period start; each payment's row is its month offset from this
        // month.
        val firstMonth = MonthPeriod(startDate)

        val result = days.createLists()
        for (sumCluster in tagCluster.sumClusters) {
            val sum = sumCluster.sum
            val payments = sumCluster.payments
            log?.log("processing tag ${tagCluster.tag} sum ${formatAmount(sum)}", PredictionLog.LogType.CONSOLE)

            // The column is day of month minus one, so the 1st maps to 0 and the 31st to 30,
            // covering all 31 columns; for example, a payment on the 15th lands in column 14.
            val (matrix, usedPayments) = PredictionMatrix.create(
                startDate,
                days,
                payments,
                31,
                { firstMonth.unitsSince(MonthPeriod(it)) },
                { it.toBuilder().get(DateComponent.dayOfMonth) - 1 },
                log = log
            ).predictRows()

            logPrediction(startDate, tagCluster.tag, sum, matrix)

            // This changes tagCluster in place, so the caller sees it without the payments
            // consumed for this sum.
            tagCluster.removeUsedPayments(sum, usedPayments)
            matrix.forEachIndexed { index, column -> result[index].addAll(column) }
        }
        return result.map { it.toList() }.toTypedArray()
    }

    override fun toString(): String {
        return "PredictionByMonths"
    }
}
