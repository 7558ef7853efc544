/*
 * Asks the view to open the balance screen for the view model's accountId, which is read when the
 * closure runs.
 */
package ru.dalretra.mobile.presentation.presenter.accountdetails

import kotlinx.coroutines.CoroutineScope

internal class AccountDetailsViewModelOnBalanceClickedClosure1x1(
    private val viewModel: AccountDetailsViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.viewActions().openBalance(viewModel.accountId)
    }
}
