/*
 * Creates the prediction-settings presenter in the module's scope, attaching the view passed at
 * construction and then the data source passed to the factory. It returns the presenter typed as
 * PredictionActions.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.prediction.PredictionDataSource
import ru.dalretra.mobile.presentation.presenter.prediction.PredictionActions
import ru.dalretra.mobile.presentation.presenter.prediction.PredictionSettingsPresenter
import ru.dalretra.mobile.presentation.presenter.prediction.PredictionView

class PredictionSettingsModule(
    private val viewInput: PredictionView,
    private val scope: CoroutineScope,
) {

    fun createPredictionSettingsPresenter(
        predictionInteractor: PredictionDataSource,
    ): PredictionActions = PredictionSettingsPresenter(scope).apply {
        setView(viewInput)
        setInteractor(predictionInteractor)
    }
}
