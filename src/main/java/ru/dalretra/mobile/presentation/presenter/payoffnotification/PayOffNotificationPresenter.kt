/*
 * Reacts to a notification trigger by launching a coroutine on the given UI context. If the
 * interactor reports the feature enabled, the coroutine fetches pay-off notifications for the
 * start of today and shows each one on the view. onHandle returns at once, and since the work runs
 * in GlobalScope it is not tied to the presenter's lifetime.
 */
package ru.dalretra.mobile.presentation.presenter.payoffnotification

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.payoffnotification.PayOffNotificationInteractor
import ru.dalretra.mobile.platform.PlatformDate as LocalDate
import ru.dalretra.mobile.platform.startOfDay
import ru.dalretra.mobile.presentation.view.payoffnotification.PayOffNotificationView
import kotlin.coroutines.CoroutineContext

class PayOffNotificationPresenter(private val view: PayOffNotificationView,
                                  private val interactor: PayOffNotificationInteractor,
                                  private val uiContext: CoroutineContext) : PayOffNotificationHandler {

    override fun onHandle() {
        GlobalScope.launch(uiContext) {
            if (interactor.isEnabled()) {
                // Truncated to the start of the day, so the query uses the calendar day rather
                // than the current time.
                val today = LocalDate().startOfDay()
                val payOffNotifications = interactor.getNotifications(today)
                for (payOffNotification in payOffNotifications) {
                    view.showNotification(payOffNotification)
                }
            }
        }
    }
}
