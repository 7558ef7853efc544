/*
 * Keeps one copy of the notification settings, loading it through the interactor in onStart and
 * showing it on the weakly held view. Listener changes replace that copy and are sent to the
 * interactor, while saving sends the copy and shows the settings the interactor returns. Each
 * interactor and view call runs in a coroutine on the given scope.
 */
package ru.dalretra.mobile.presentation.presenter.notificationsettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettings
import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettingsInteractor
import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettingsListener
import delegates.weak

class NotificationSettingsPresenter(
    private val interactor: NotificationSettingsInteractor,
    private val scope: CoroutineScope
) : NotificationSettingsActions, NotificationSettingsListener {
    private var settings: NotificationSettings? = null
    var view: NotificationSettingsView2? by weak()

    override fun onStart() {
        scope.launch {
            settings = interactor.loadNotificationSettings()
            view?.showSettings(settings!!)
        }
    }

    override fun onSaveClicked() {
        // Save is ignored until onStart's load has stored settings.
        if (settings == null) {
            return
        }

        scope.launch {
            settings = interactor.saveNotificationSettings(settings!!)
            view?.showSettings(settings!!)
        }
    }

    override fun onSettingsChanged(settings: NotificationSettings) {
        val oldSettings = this.settings
        // Changes that arrive before a load has stored settings, or that equal the stored copy,
        // are dropped.
        if (oldSettings != null && settings != oldSettings) {
            scope.launch {
                this@NotificationSettingsPresenter.settings = settings
                interactor.updateNotificationSettings(settings)
            }
        }
    }

    override fun onChanged() {
        scope.launch {
            view?.showError()
        }
    }
}
