/*
 * Sums payments into up to six monthly slots before the current period. It then forms one sum
 * cluster whose sum is the mean of the significant slots, so slots of 100 and 200 give 150.
 */
package ru.dalretra.mobile.domain.interactor.prediction.clusters

import prediction.ClusterId
import prediction.OperationTag
import prediction.Payment
import ru.dalretra.mobile.domain.interactor.prediction.isSignificant
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.interactor.prediction.mean

class MonthlyClusters(
    tag: OperationTag,
    payments: List<Payment>,
    private val period: Period
) : Clusters() {
    init {
        val sums = sumByMonth(tag, payments)
        super.setClusters(
            if (sums.isEmpty()) {
                arrayListOf()
            } else {
                arrayListOf(sums.map { it.amount }.mean().let { mean -> SumCluster(mean, sums.toMutableList()) })
            }
        )
    }

    protected open fun sumByMonth(tag: OperationTag, payments: List<Payment>): List<Payment> {
        val sums = Array(6) { 0.0 }
        payments.forEach { payment ->
            val weeksToMonths = period.unitsSince(period.periodAt(payment.date)) - 1
            if (weeksToMonths in 0..5) {
                sums[weeksToMonths] += payment.amount
            }
        }
        return sums.mapIndexed { i, sum ->
            if (sum.isSignificant()) {
                // Slot i is dated at the start of the period i + 1 units back.
                Payment(ClusterId(payments.size), tag, sum, period.shift(-i - 1).startDate)
            } else {
                null
            }
        }.filterNotNull()
    }
}
