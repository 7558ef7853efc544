/*
 * Loads settings through the interactor and puts them into view model state, clearing the loading
 * flag only after the suspending load returns.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope

/**
 * Загружает настройки.
 */
internal class SettingsViewModelOnCreateClosure(
    private val viewModel: SettingsViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val settings = viewModel.settingsInteractor.getSettings()
        viewModel.updateState {
            copy(settings = settings, isLoading = false)
        }
    }
}
