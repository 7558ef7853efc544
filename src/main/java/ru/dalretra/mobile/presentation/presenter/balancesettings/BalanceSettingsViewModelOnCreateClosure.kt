/*
 * Suspend lambda that gathers accounts, currencies and settings from the view model's interactor
 * into a single StateUpdate.
 */
package ru.dalretra.mobile.presentation.presenter.balancesettings

import kotlinx.coroutines.CoroutineScope
import unnamed.StateUpdate

// Loads the initial data one after another and renders it at once.
internal class BalanceSettingsViewModelOnCreateClosure(
    private val viewModel: BalanceSettingsViewModel,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The loads run in sequence; if any throws, render is never reached, so no partial state
     * appears.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val accounts = viewModel.interactor.loadAccounts()
        val currencies = viewModel.interactor.loadCurrencies()
        val settings = viewModel.interactor.loadSettings()
        viewModel.render(StateUpdate(accounts, currencies, settings))
    }
}
