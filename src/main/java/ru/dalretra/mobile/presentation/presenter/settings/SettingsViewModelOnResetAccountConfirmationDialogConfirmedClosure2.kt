/*
 * Resets the account through the interactor, then starts the main activity from the application
 * context with a single start screen entry.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.DalreTra
import unnamed.MainActivityIntents
import unnamed.ScreenEntry
import unnamed.StartScreen

internal class SettingsViewModelOnResetAccountConfirmationDialogConfirmedClosure2(
    private val viewModel: SettingsViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The relaunch below starts only after resetAccount returns.
        viewModel.settingsInteractor.resetAccount()

        // Reopen the main screen once the account has been reset
        val context = DalreTra.context
        // If the context or its application context is null, nothing is started and no error is
        // raised.
        if (context != null) {
            val applicationContext = context.applicationContext
            if (applicationContext != null) {
                applicationContext.startActivity(
                    MainActivityIntents.create(applicationContext, listOf(ScreenEntry(StartScreen, 2)), true)
                )
            }
        }
    }
}
