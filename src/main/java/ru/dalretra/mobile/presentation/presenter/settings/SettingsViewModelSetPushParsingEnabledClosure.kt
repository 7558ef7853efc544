/*
 * Runs when the notification parsing flag is toggled. On Android it writes the flag into
 * preferences under a notification-service key and applies it, then it dispatches
 * SetParsingEnabledAction with the flag.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.platform.Platform
import unnamed.PlatformConfig
import unnamed.SetParsingEnabledAction

internal class SettingsViewModelSetPushParsingEnabledClosure(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val interactor = viewModel.settingsInteractor

        if (PlatformConfig.platform == Platform.ANDROID) {
            val pushPreferences = interactor.prefsHolder.preferences
            pushPreferences.put(
                enabled,
                "ru.dalretra.StatusBarNotificationService.recognition"
            )
            pushPreferences.apply()
        }

        // This is reached on every platform, including those where no preference was written
        // above.
        viewModel.perform(SetParsingEnabledAction(enabled, 12))
    }
}
