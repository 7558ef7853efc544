/*
 * Excludes the account from the balance through the interactor, then passes the selected menu
 * action on to afterAccountMenuAction.
 */
package ru.dalretra.mobile.presentation.presenter.accountdetails

import kotlinx.coroutines.CoroutineScope

internal class AccountDetailsViewModelOnAccountMenuActionClickedClosure1x7(
    private val viewModel: AccountDetailsViewModel,
    private val action: AccountMenuAction.Select
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.accountDetailsInteractor.excludeFromBalance()
        // Runs only once excludeFromBalance has returned; if that call throws, this follow-up is
        // skipped.
        viewModel.afterAccountMenuAction(action)
    }
}
