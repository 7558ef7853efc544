/*
 * Looks up the chosen instrument and, when it is found, stores it in view model state before
 * asking the interactor to remove it by the same id.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope

/**
 * Пользователь выбрал валюту.
 */
internal class SettingsViewModelOnInstrumentSelectedClosure(
    private val viewModel: SettingsViewModel,
    private val instrumentId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null lookup skips both the state update and the removal.
        viewModel.settingsInteractor.getInstrument(instrumentId)?.let { instrument ->
            viewModel.updateState {
                copy(instrument = instrument)
            }
            viewModel.settingsInteractor.removeInstrument(instrumentId)
        }
    }
}
