/*
 * Runs when the SMS parsing flag is toggled. On Android it passes the flag to the holder's SMS
 * setting, then on every platform it dispatches SetParsingEnabledAction with the flag.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.platform.Platform
import unnamed.PlatformConfig
import unnamed.SetParsingEnabledAction
import unnamed.SmsParsingSetting

internal class SettingsViewModelSetSmsParsingEnabledClosure(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val interactor = viewModel.settingsInteractor

        // On Android, smsSetting is cast to SmsParsingSetting. If it holds another type, the cast
        // throws, and the action below is never dispatched.
        if (PlatformConfig.platform == Platform.ANDROID) {
            (interactor.prefsHolder.smsSetting as SmsParsingSetting).setEnabled(enabled)
        }

        viewModel.perform(SetParsingEnabledAction(enabled, 13))
    }
}
