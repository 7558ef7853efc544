package ru.dalretra.mobile.presentation.presenter.prediction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import prediction.FreeMoneyNotificationState
import prediction.PredictionList
import ru.dalretra.mobile.domain.interactor.prediction.PredictionDataSource
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.startOfDay

/**
 * The free-money details presenter: while a view is attached it loads the prediction settings and
 * the prediction from today, with the loading placeholders shown in between.
 */
class PredictionPresenterInput(private val scope: CoroutineScope) : PredictionPresenter {

    private lateinit var interactor: PredictionDataSource
    private var view: PredictionDetailsView? = null
    private var job: Job? = null

    fun setInteractor(interactor: PredictionDataSource) {
        this.interactor = interactor
    }

    /** The text of the last prediction's log, which the screen shares. */
    override fun getTitle(): String = interactor.getName() ?: ""

    override fun attachView(view: PredictionDetailsView) {
        this.view = view
        job?.cancel()
        job = scope.launch {
            view.showLoading()
            val settings = interactor.getSettings() as FreeMoneyNotificationState
            view.showPredictionDetails(settings)
            // A prediction already made since the last change is reused.
            val prediction = interactor.predict(PlatformDate().startOfDay(), true) as PredictionList
            view.showPredictionList(prediction)
            view.hideLoading()
        }
    }

    override fun detachView(view: PredictionDetailsView) {
        if (this.view === view) {
            job?.cancel()
            job = null
            this.view = null
        }
    }
}
