/*
 * Base for prediction methods that turn a period and a tag cluster into one list of predicted
 * operations per day offset, with optional logging through log.
 */
package ru.dalretra.mobile.domain.interactor.prediction.predictionmethods

import prediction.OperationTag
import prediction.PredictedOperation
import ru.dalretra.mobile.domain.interactor.prediction.PredictionLog
import ru.dalretra.mobile.domain.interactor.prediction.clusters.TagCluster
import ru.dalretra.mobile.domain.interactor.prediction.formatAmount
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.format

abstract class PredictionMethod2 {

    /**
     * This stays null unless assigned, and every log call is then skipped.
     */
    var log: PredictionLog? = null

    abstract fun predict(period: Period, tagCluster: TagCluster): Array<List<PredictedOperation>>

    /**
     * Nothing is written when no day has a prediction; otherwise one header names the method by
     * toString, then one line lists date and summed amount per filled day.
     */
    fun logPrediction(startDate: PlatformDate, tag: OperationTag, sum: Double, newPrediction: Array<out List<PredictedOperation>>) {
        val predictionLog = newPrediction.mapIndexedNotNull { inx, preds ->
            if (preds.isEmpty()) null else "${startDate.addDays(inx).format()}: ${preds.sumByDouble { it.amount }}"
        }
        if (predictionLog.isNotEmpty()) {
            log?.log("Prediction for tag $tag sum ${formatAmount(sum)} by method $this:", PredictionLog.LogType.FILE)
            log?.log(predictionLog.joinToString(), PredictionLog.LogType.FILE)
        }
    }
}
