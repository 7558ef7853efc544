/*
 * Suspend lambda that ignores its coroutine scope and only hands navigation to the view model's
 * router.
 */
package ru.dalretra.mobile.presentation.presenter.balancesettings

import kotlinx.coroutines.CoroutineScope
import unnamed.CurrencySelectionRoute

// Opens the currency selection with the current currency preselected.
internal class BalanceSettingsViewModelOnCurrencyClickClosure1x1(
    private val viewModel: BalanceSettingsViewModel,
    private val selectedCurrencyId: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The id is captured at construction, so a currency change after that is not reflected in
        // the route.
        viewModel.router.navigate(CurrencySelectionRoute(selectedCurrencyId))
    }
}
