/*
 * Groups the result of a prediction for one period: its start and end dates, several amounts,
 * per-tag scored items, variable per-tag amounts and a PredictionState. It holds values only and
 * has no logic. Equality and hashing go field by field over all ten values, including the two
 * private ones.
 */
package prediction

import amount.Amount
import ru.dalretra.mobile.domain.interactor.prediction.model.PredictionState
import ru.dalretra.mobile.platform.PlatformDate

/**
 * periodStart and state cannot be read from outside, yet they still take part in equals, hashCode
 * and toString.
 */
class PredictionList(
        private val periodStart: PlatformDate,
        val periodEnd: PlatformDate,
        val freeMoneyAmount: Amount<*>,
        val balance: Amount<*>,
        val predictedOutcome: Amount<*>,
        val predictions: List<ScoredItem>,
        private val state: PredictionState,
        val variablePredictions: List<ScoredPayment>,
        val limit: Amount<*>,
        val predictedIncome: Amount<*>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PredictionList) return false

        if (periodStart != other.periodStart) return false
        if (periodEnd != other.periodEnd) return false
        if (freeMoneyAmount != other.freeMoneyAmount) return false
        if (balance != other.balance) return false
        if (predictedOutcome != other.predictedOutcome) return false
        // List equality is element by element and depends on order, using each element's equals.
        if (predictions != other.predictions) return false
        if (state != other.state) return false
        if (variablePredictions != other.variablePredictions) return false
        if (limit != other.limit) return false
        if (predictedIncome != other.predictedIncome) return false

        return true
    }

    override fun hashCode(): Int {
        var result = periodStart.hashCode()
        result = 31 * result + periodEnd.hashCode()
        result = 31 * result + freeMoneyAmount.hashCode()
        result = 31 * result + balance.hashCode()
        result = 31 * result + predictedOutcome.hashCode()
        result = 31 * result + predictions.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + variablePredictions.hashCode()
        result = 31 * result + limit.hashCode()
        result = 31 * result + predictedIncome.hashCode()
        return result
    }

    override fun toString(): String {
        // The printed label is not the class name, so search logs for this label, not the class
        // name.
        return "FreeMoneyPredictionVO(periodStart=$periodStart, periodEnd=$periodEnd, freeMoneyAmount=$freeMoneyAmount, balance=$balance, predictedOutcome=$predictedOutcome, predictions=$predictions, state=$state, variablePredictions=$variablePredictions, limit=$limit, predictedIncome=$predictedIncome)"
    }
}
