/*
 * Writes the long-click toggle under the store's key and commits it. It then copies the same value
 * into view model state so the switch matches what was saved.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope

/**
 * Обрабатывает изменение настройки "Long-click on add button".
 * @param enabled Новое значение.
 */
internal class SettingsViewModelOnFabModeLongClickChangedClosure(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val settingsStore = viewModel.settingsInteractor.settingsStore
        val storage = settingsStore.storage
        storage.put(enabled, settingsStore.fabModeLongClickKey)
        storage.apply()
        viewModel.updateState {
            // If settings is null, the safe call leaves it null, so only storage holds the new
            // value.
            copy(settings = settings?.copy(fabModeLongClick = enabled))
        }
    }
}
