/*
 * Decides whether to warn the user that predicted free money is negative or too low.
 * enabledAndHasValidData gates the feature: it needs a valid snapshot, a positive settings count
 * and a DateDiff between the snapshot date and now greater than 3. getFreeMoneyNotification builds
 * a prediction for a shifted date and picks a notification type from it. The freeMoneyThreshold
 * stored on PredictionInteractor is the shared state: it is read to suppress repeated alerts and
 * overwritten whenever a notification is returned.
 */
package ru.dalretra.mobile.domain.interactor.prediction

import ru.dalretra.mobile.data.model.Amount
import ru.dalretra.mobile.domain.interactor.prediction.model.FreeMoneyThreshold
import ru.dalretra.mobile.domain.interactor.prediction.model.Prediction
import ru.dalretra.mobile.domain.interactor.prediction.notification.LowFreeMoney
import ru.dalretra.mobile.domain.interactor.prediction.notification.NegativeFreeMoney
import ru.dalretra.mobile.domain.interactor.prediction.notification.PredictionNotification
import ru.dalretra.mobile.platform.PlatformDate as Date2
import ru.dalretra.mobile.platform.DateDiff
import ru.dalretra.mobile.platform.DateOffset
import ru.dalretra.mobile.platform.Decimal

class FreeMoneyNotificationInteractor(
    private val predictionInteractor: PredictionInteractor
) : FreeMoneyNotificationInteractor2 {

    override suspend fun enabledAndHasValidData(): Boolean {
        val currentDate = Date2()
        val prediction = predictionInteractor.getSnapshot()
        if (!prediction.isValid) return false
        if (predictionInteractor.settings.count <= 0) return false
        val days = DateDiff.between(prediction.date, currentDate)
        return days > 3
    }

    override suspend fun getFreeMoneyNotification(): PredictionNotification? {
        val currentDate = Date2()
        val date = DateOffset.shift(currentDate)
        val prediction = predictionInteractor.getPrediction(date)

        val now = prediction.amount.sum
        val limit = prediction.items.fold(Decimal.ZERO) { total, it -> total + it.amount.sum }
        // The limit is the absolute total of all item amounts. For example, a sum of 100 with
        // items totalling -120 gives free = -20, which yields LowFreeMoney.
        val free = now - limit.abs()

        // Not worth notifying again if the amount moved by less than 15% since the last stored threshold
        fun checkIfAnySenseToNotifyUser(prediction: Prediction): Boolean {
            val threshold = predictionInteractor.freeMoneyThreshold
            if (threshold != null) {
                if (threshold.instrumentId != prediction.amount.instrument.id)
                    return true
                val thresholdMoney = threshold.sum.toDecimal()
                val sumDiff = (thresholdMoney - prediction.amount.sum)
                // A different instrument always allows notifying. Otherwise, with a threshold of
                // -200 and a new sum of -180, the difference is 20, which is under 0.15 × 200 =
                // 30, so the alert is suppressed.
                if (sumDiff.abs() < Decimal(0.15) * thresholdMoney.abs())
                    return false
            }
            return true
        }

        // Both notifications carry the absolute sum, so the sign is expressed only by which
        // notification type is returned.
        val amount = Amount(prediction.amount.sum.abs(), prediction.amount.instrument)
        if (!checkIfAnySenseToNotifyUser(prediction))
            return null
        if (prediction.amount.signum() < 0) {
            predictionInteractor.freeMoneyThreshold = FreeMoneyThreshold(prediction.amount.sum.toDouble(), prediction.amount.instrument.id)
            return NegativeFreeMoney(amount)
        } else if (free <= Decimal.ZERO) {
            predictionInteractor.freeMoneyThreshold = FreeMoneyThreshold(prediction.amount.sum.toDouble(), prediction.amount.instrument.id)
            return LowFreeMoney(amount)
        }
        return null
    }

}
