/*
 * Creates the prediction presenter bound to the module's coroutine scope and attaches the given
 * data source through setInteractor before returning it; no view is attached here.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.prediction.PredictionDataSource
import ru.dalretra.mobile.presentation.presenter.prediction.PredictionPresenter
import ru.dalretra.mobile.presentation.presenter.prediction.PredictionPresenterInput

class PredictionModule2(
    private val scope: CoroutineScope,
) {

    fun createPredictionPresenter(
        predictionInteractor: PredictionDataSource,
    ): PredictionPresenterInput = PredictionPresenterInput(scope).apply {
        setInteractor(predictionInteractor)
    }
}
