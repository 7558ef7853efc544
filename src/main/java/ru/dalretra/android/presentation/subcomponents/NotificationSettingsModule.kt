/*
 * Creates the notification-settings interactor and presenter for one screen. The interactor is
 * built from notification preferences, a background coroutine context and an analytics tracker.
 * The presenter factory takes that interactor, runs in the module's scope, gets the module's view
 * and registers itself as the interactor's output, so results flow from interactor to presenter to
 * view.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import plugins.AnalyticsTracker
import reportconfig.NotificationPreferences
import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettingsInteractor
import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettingsInteractorInput
import ru.dalretra.mobile.presentation.presenter.notificationsettings.NotificationSettingsActions
import ru.dalretra.mobile.presentation.presenter.notificationsettings.NotificationSettingsPresenter
import ru.dalretra.mobile.presentation.presenter.notificationsettings.NotificationSettingsView2

class NotificationSettingsModule(
    private val view: NotificationSettingsView2,
    private val scope: CoroutineScope,
) {
    fun createNotificationSettingsInteractor(
        notificationPreferences: NotificationPreferences,
        backgroundContext: CoroutineContext,
        analytics: AnalyticsTracker,
    ): NotificationSettingsInteractor = NotificationSettingsInteractor(
        notificationPreferences = notificationPreferences,
        backgroundContext = backgroundContext,
        analytics = analytics,
    )

    fun createNotificationSettingsPresenter(
        interactor: NotificationSettingsInteractor,
    ): NotificationSettingsActions = NotificationSettingsPresenter(
        interactor = interactor,
        scope = scope,
    ).apply {
        // Both assignments happen in apply, before the presenter is handed out typed as
        // NotificationSettingsActions, so callers only see that side of it.
        this.view = this@NotificationSettingsModule.view
        (interactor as? NotificationSettingsInteractor)?.output = this
    }
}
