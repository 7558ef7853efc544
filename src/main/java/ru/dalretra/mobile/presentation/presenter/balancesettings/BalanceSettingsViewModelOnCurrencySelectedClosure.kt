/*
 * Suspend lambda that passes the captured currency id to the view model's interactor, ignoring its
 * coroutine scope.
 */
package ru.dalretra.mobile.presentation.presenter.balancesettings

import kotlinx.coroutines.CoroutineScope

// Stores the currency picked by the user.
internal class BalanceSettingsViewModelOnCurrencySelectedClosure(
    private val viewModel: BalanceSettingsViewModel,
    private val currencyId: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Unlike the balance mode closure, no Updated event is emitted after storing.
        viewModel.interactor.setCurrency(currencyId)
    }
}
