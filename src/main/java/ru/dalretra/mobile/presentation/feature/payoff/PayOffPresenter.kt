package ru.dalretra.mobile.presentation.feature.payoff

import kotlinx.coroutines.runBlocking
import ru.dalretra.android.notifications.NotificationCenter
import ru.dalretra.android.notifications.sender.NotificationSender
import ru.dalretra.mobile.domain.interactor.payoffnotification.PayOffNotificationInteractorInput
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.startOfDay
import ru.dalretra.mobile.presentation.builder.notification.NotificationBuilder

/**
 * Shows one notification for each card or checking account whose grace period ends within three
 * days, when pay-off notifications are on.
 */
class PayOffPresenter(private val interactor: PayOffNotificationInteractorInput) {

    /** Runs on the service's worker thread and returns once every notification is posted. */
    fun showNotification() = runBlocking {
        if (!interactor.isEnabled()) return@runBlocking
        // Asked for the start of the current day, not the current moment.
        val payOffNotifications = interactor.getNotifications(PlatformDate().startOfDay())
        val builder = NotificationBuilder(NotificationCenter.getInstance(), NotificationSender.getInstance())
        payOffNotifications.forEachIndexed { index, payOffNotification ->
            NotificationSender.getInstance().show(builder.build(payOffNotification), null, PAY_OFF_NOTIFICATION_ID + index, "default")
        }
    }

    private companion object {
        const val PAY_OFF_NOTIFICATION_ID = 368403
    }
}
