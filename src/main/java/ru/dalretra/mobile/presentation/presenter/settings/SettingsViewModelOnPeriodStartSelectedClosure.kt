/*
 * Saves a newly chosen period start day to the app preferences, schedules or cancels the
 * background periodic worker, and then pushes a state update to the view model. The class is a
 * suspend function object taking a CoroutineScope that the body never uses, so it can be handed to
 * whatever launches such blocks.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.DalreTra
import ru.dalretra.android.infrastructure.evtenex.BackgroundPeriodicWorker
import ru.dalretra.mobile.domain.preferences.FreeMoneyForTodayNotificationState
import unnamed.AppPreferences
import unnamed.NotificationPreferencesImpl
import unnamed.Session
import unnamed.StateUpdater

internal class SettingsViewModelOnPeriodStartSelectedClosure(
    private val viewModel: SettingsViewModel,
    private val day: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The cast assumes appPreferences is an AppPreferences; any other type throws
        // ClassCastException before anything is saved.
        val periodStartPreference = viewModel.settingsInteractor.preferences.appPreferences as AppPreferences
        periodStartPreference.update(day)

        val context = DalreTra.requireContext()
        // The session is loaded here, before the getCurrentUser check below reads it.
        Session.load()

        // The periodic worker runs only for a signed-in user whose daily notification is always on
        val executed = if (Session.getCurrentUser() != null) {
            val service = DalreTra.app.dependencies.component
            // inject is called on the component before its providers are read.
            service.inject()
            service.appPreferencesProvider.get()
            val notificationPreferences = service.notificationPreferencesProvider.get()
            (notificationPreferences as NotificationPreferencesImpl).getFreeMoneyForTodayState() ==
                FreeMoneyForTodayNotificationState.ALWAYS
        } else {
            false
        }
        // With no signed-in user the notification preferences are never read and the worker is
        // cancelled.
        if (executed) {
            BackgroundPeriodicWorker.schedule(context)
        } else {
            BackgroundPeriodicWorker.cancel(context)
        }

        // The state update comes last and gets the same day value that was saved.
        viewModel.updateState(StateUpdater(viewModel, day, 6))
    }
}
