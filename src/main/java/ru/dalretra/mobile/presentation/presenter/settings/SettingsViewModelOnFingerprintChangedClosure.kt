/*
 * Saves the fingerprint toggle, keeping it on only when the store reports fingerprint as
 * available. It then commits the write and copies the same stored value into state.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope

/**
 * Обрабатывает изменение настройки "Use fingerprint".
 * @param enabled Новое значение.
 */
internal class SettingsViewModelOnFingerprintChangedClosure(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val settingsStore = viewModel.settingsInteractor.settingsStore
        val storage = settingsStore.storage
        val key = settingsStore.fingerprintKey
        // For example, enabled true with no fingerprint available stores false, so the switch
        // turns back off; enabled false always stores false.
        val storedValue = enabled && settingsStore.isFingerprintAvailable()
        storage.put(
            value = storedValue,
            key = key
        )
        storage.apply()
        // The state reflects the value that was stored.
        viewModel.updateState {
            copy(settings = settings?.copy(fingerprint = storedValue))
        }
    }
}
