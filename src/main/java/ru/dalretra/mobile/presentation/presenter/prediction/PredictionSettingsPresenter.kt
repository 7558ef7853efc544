package ru.dalretra.mobile.presentation.presenter.prediction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import prediction.FreeMoneyNotificationState
import ru.dalretra.mobile.domain.interactor.prediction.PredictionDataSource

/**
 * The free-money settings presenter: shows the stored settings on start and saves the ones the
 * view sends back.
 */
class PredictionSettingsPresenter(private val scope: CoroutineScope) : PredictionActions {

    private lateinit var view: PredictionView
    private lateinit var interactor: PredictionDataSource

    fun setView(view: PredictionView) {
        this.view = view
    }

    fun setInteractor(interactor: PredictionDataSource) {
        this.interactor = interactor
    }

    override fun onStart() {
        scope.launch {
            view.showPrediction(interactor.getSettings() as FreeMoneyNotificationState)
        }
    }

    override fun onPredictionChanged(state: FreeMoneyNotificationState) {
        interactor.setSettings(state)
    }
}
