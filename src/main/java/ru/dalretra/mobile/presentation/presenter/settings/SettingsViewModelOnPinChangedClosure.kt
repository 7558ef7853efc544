/*
 * Turns the PIN setting on or off: it writes the enabled flag, clears the stored code, updates the
 * biometric flag and the switch state, and starts PIN setup when enabling.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.domain.auth.PinManager
import unnamed.AndroidSettingsNavigator
import unnamed.PinPreferences
import unnamed.PreferenceStorage
import unnamed.SwitchStateUpdater

internal class SettingsViewModelOnPinChangedClosure(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val interactor = viewModel.settingsInteractor
        val preferences = interactor.preferences
        val pinPreferences = preferences.pinPreferences as PinPreferences
        pinPreferences.setPinEnabled(enabled)
        // Both enabling and disabling clear the stored code.
        pinPreferences.setPinCode(null)
        val storage = preferences.storage as PreferenceStorage
        val key = preferences.pinKey.value
        // The flag under pinKey is true only when the PIN is enabled and biometrics are available;
        // enabled=true without biometrics stores false.
        storage.setBoolean(enabled && preferences.isBiometricAvailable(), key)
        storage.save()
        if (!enabled) {
            PinManager.instance.clearPin()
        }
        // The switch state is updated before the PIN setup flow starts.
        viewModel.updateState(SwitchStateUpdater(viewModel, enabled))

        if (enabled) {
            val shouldOnPinIntercept = viewModel.router
            val authentication = SettingsViewModelCallback(viewModel, 4)
            // The as cast throws if the router's navigator is not an AndroidSettingsNavigator;
            // setupPin needs its activity.
            val authenticationListener = shouldOnPinIntercept.navigator as AndroidSettingsNavigator
            PinManager.instance.setupPin(authenticationListener.activity, authentication)
        }
    }
}
