/*
 * Holds one payment of a period with a sum and an offset, plus optional counts per key; the
 * secondary constructor turns a single group id into a counts map with count 1. Sum and offset can
 * only be set inside the class, and the derived values prefer the offset whenever it is non-zero.
 */
package ru.dalretra.mobile.domain.interactor.prediction.model

import ru.dalretra.mobile.domain.interactor.prediction.PredictionUtils
import ru.dalretra.mobile.platform.DateFormatter
import ru.dalretra.mobile.platform.PlatformDate as LocalDate

class Payment(val period: Int, sum: Double = 0.0, offset: Double = 0.0, val date: LocalDate, val source: PaymentSource, val counts: Map<String, Int>? = null) {
    constructor(period: Int, sum: Double = 0.0, offset: Double = 0.0, date: LocalDate, source: PaymentSource, groupId: String? = null) : this(period, sum, offset, date, source, groupId?.let { mapOf(it to 1) })


    var sum = sum
        private set
    var offset = offset
        private set

    /**
     * A non-zero offset wins and comes back negated, e.g. sum 100 and offset 40 give -40;
     * otherwise the sum is returned as is.
     */
    val signedSum: Double get() =
        if (PredictionUtils.isNonZero(offset))
            -offset
        else
            sum

    val absSum: Double by lazy {
        if (PredictionUtils.isNonZero(offset))
            offset
        else
            sum
    }

    val difference: Double get() = sum - offset

    fun describe(): String {
        return "${DateFormatter.format(date)} ${PredictionUtils.formatSum(signedSum)}"
    }
}
