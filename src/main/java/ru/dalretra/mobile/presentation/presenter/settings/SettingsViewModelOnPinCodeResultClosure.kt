/*
 * Handles a PIN code result by storing the biometric flag under the PIN key, saving storage and
 * updating the switch state. It leaves the PIN enabled flag and stored code untouched.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope
import unnamed.PreferenceStorage
import unnamed.SwitchStateUpdater

internal class SettingsViewModelOnPinCodeResultClosure(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val interactor = viewModel.settingsInteractor
        val preferences = interactor.preferences
        val storage = preferences.storage as PreferenceStorage
        val key = preferences.pinKey.value
        // The stored value is true only when enabled is true and biometrics are available.
        storage.setBoolean(enabled && preferences.isBiometricAvailable(), key)
        storage.save()
        viewModel.updateState(SwitchStateUpdater(3, viewModel, enabled))
    }
}
