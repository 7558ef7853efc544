/*
 * Shows a prediction notification on demand: onHandle starts a coroutine on the given UI context,
 * checks availability with the interactor and only then fetches the notification for the view.
 */
package ru.dalretra.mobile.presentation.presenter.prediction

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.prediction.FreeMoneyNotificationInteractor2
import ru.dalretra.mobile.domain.interactor.prediction.model.PredictionNotification
import kotlin.coroutines.CoroutineContext

class FreeMoneyNotificationPresenter(
    private val view: FreeMoneyNotificationViewInput,
    private val interactor: FreeMoneyNotificationInteractor2,
    private val uiContext: CoroutineContext
) : FreeMoneyNotificationPresenterInput {
    override fun onHandle() {
        GlobalScope.launch(uiContext) {
            if (interactor.checkAvailability()) {
                val notification: PredictionNotification? = interactor.getNotification()
                // When no notification comes back, nothing is shown and no error is reported.
                if (notification != null) {
                    view.showNotification(notification)
                }
            }
        }
    }
}
