/*
 * Suspend lambda over a coroutine scope it never uses; the view model and mode are captured when
 * built and applied only on invoke.
 */
package ru.dalretra.mobile.presentation.presenter.balancesettings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceToolbarSettingsVO.BalanceMode
import unnamed.BalanceSettingsEvent

// Stores the chosen balance mode, then notifies listeners of the change.
internal class BalanceSettingsViewModelOnBalanceModeSelectedClosure2(
    private val viewModel: BalanceSettingsViewModel,
    private val mode: BalanceMode,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.interactor.setBalanceMode(mode)
        // Runs only after setBalanceMode returns normally, so a throw there sends no Updated
        // event.
        viewModel.events.tryEmit(BalanceSettingsEvent.Updated)
    }
}
