/*
 * Predicts future payments of a tag by laying each payment cluster's past dates onto a matrix
 * whose row is the month offset from the start month and whose column is the day distance within
 * that month. For every cluster the matrix is built, scaled and asked to predict the cluster sum.
 * The predicted lists are merged by index into one shared prediction. Skipped payments are handed
 * back to the tag cluster through update, so the tag cluster changes while the loop runs. Logging
 * only happens when log is set.
 */
package ru.dalretra.mobile.domain.interactor.prediction.predictionmethods

import core.domain.model.date.period.MonthPeriod
import ru.dalretra.mobile.domain.interactor.prediction.PredictionLog
import ru.dalretra.mobile.domain.interactor.prediction.PredictionMatrix
import ru.dalretra.mobile.domain.interactor.prediction.PredictionUtils
import ru.dalretra.mobile.domain.interactor.prediction.clusters.TagCluster
import ru.dalretra.mobile.domain.interactor.prediction.model.PredictedPayment
import ru.dalretra.mobile.platform.DateFormatter
import ru.dalretra.mobile.platform.PlatformDate as LocalDate
import ru.dalretra.mobile.platform.PlatformCalendar
import ru.dalretra.mobile.domain.interactor.prediction.DateArithmetic

/**
 * Предсказание по дням месяца
 */
class PredictionByMonthDaysInexact: PredictionMethod() {
    override fun predict(startDate: LocalDate, interval: Int, tagCluster: TagCluster): Array<List<PredictedPayment>> {
        // The start date's day of month is where each month-long row begins, so both lambdas
        // compare each payment's day against it.
        val firstDayOfMonth = PredictionUtils.toCalendar(startDate).get(PlatformCalendar.dayOfMonth())
        val firstMonth = MonthPeriod(startDate)

        // Accumulates lists from all clusters, one slot per step of the interval.
        val prediction = PredictionUtils.emptyPrediction(interval)
        for (paymentCluster in tagCluster.paymentClusters) {
            val clusterSum = paymentCluster.sum
            val clusterPayments = paymentCluster.payments

            log?.log("processing tag ${tagCluster.tag} sum ${PredictionUtils.formatSum(clusterSum)}", PredictionLog.LogType.CONSOLE)

            // matrix row: months from firstMonth, a date before firstDayOfMonth counts one month more
            val layingDate = { date: LocalDate ->
                val day = PredictionUtils.toCalendar(date).get(PlatformCalendar.dayOfMonth())
                val monthPeriod = MonthPeriod(date)
                val maxMonthPeriodIndex = firstMonth.monthsTo(monthPeriod) - if (day < firstDayOfMonth) -1 else 0
                maxMonthPeriodIndex
            }

            // matrix column: distance between the date and the start date moved back by the row's months
            val layingDateFunction = { date: LocalDate ->
                val day = PredictionUtils.toCalendar(date).get(PlatformCalendar.dayOfMonth())
                val monthPeriod = MonthPeriod(date)
                val maxMonthPeriodIndex = firstMonth.monthsTo(monthPeriod) - if (day < firstDayOfMonth) -1 else 0
                DateFormatter.daysBetween(date, DateArithmetic.addMonths(startDate, -maxMonthPeriodIndex))
            }

            // Both lambdas compute the same row. For example, with start day 15, a payment two
            // months later on day 10 gets row 3 rather than 2. Its column is then its day distance
            // to the start date moved back three months.
            val matrix = PredictionMatrix.create(startDate, interval, clusterPayments, 31, layingDate, layingDateFunction, log = log)

            matrix.scale(2)

            val paymentsMatrix = matrix.predict(clusterSum, 1)
            val futurePayments = paymentsMatrix.first
            val skippedPayments = paymentsMatrix.second

            logPrediction(startDate, tagCluster.tag, clusterSum, futurePayments)

            // Feeds the skipped payments back with the cluster sum; this mutates the tag cluster
            // that the caller passed in.
            tagCluster.update(clusterSum, skippedPayments)

            // Lists at the same index from every cluster are appended into the same slot of
            // prediction.
            futurePayments.forEachIndexed { index, dates -> prediction[index].addAll(dates) }
        }

        // Copies each mutable slot into a list before returning them as an array.
        val result = ArrayList<List<PredictedPayment>>(prediction.size)
        prediction.forEach { dates -> result.add(dates.toList()) }
        return result.toTypedArray()
    }

    override fun toString() = "PredictionByMonthDaysInexact"
}
