/*
 * Opens the screen for the tapped instrument. It reads the id from the settings value, wraps it in
 * an id argument and screen builder, and hands that to the instrument navigator with a result
 * handler.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope
import unnamed.IdArgument
import unnamed.InstrumentSettings
import unnamed.ResultHandler
import unnamed.ScreenBuilder

/**
 * Пользователь нажал на валюту.
 */
internal class SettingsViewModelOnInstrumentClickClosure1x1(
    private val viewModel: SettingsViewModel,
    private val settings: InstrumentSettings
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val router = viewModel.router()
        // The id is taken from the current value at click time.
        val instrumentId = settings.value().id
        val instrumentNavigation = router.instrumentNavigation
        val argument = IdArgument(instrumentId, 6)
        val screenBuilder = ScreenBuilder(argument, 3)
        val resultHandler = ResultHandler(1)
        instrumentNavigation.navigator.navigate(screenBuilder, resultHandler)
    }
}
