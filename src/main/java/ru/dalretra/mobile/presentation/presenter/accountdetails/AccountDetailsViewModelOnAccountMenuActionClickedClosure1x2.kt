/*
 * Archives the account through the interactor, then passes the selected menu action on to the view
 * model's afterAccountMenuAction.
 */
package ru.dalretra.mobile.presentation.presenter.accountdetails

import kotlinx.coroutines.CoroutineScope

internal class AccountDetailsViewModelOnAccountMenuActionClickedClosure1x2(
    private val viewModel: AccountDetailsViewModel,
    private val action: AccountMenuAction.Select
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.accountDetailsInteractor.archiveAccount()
        // Runs only once archiveAccount has returned; if that call throws, this follow-up is
        // skipped.
        viewModel.afterAccountMenuAction(action)
    }
}
