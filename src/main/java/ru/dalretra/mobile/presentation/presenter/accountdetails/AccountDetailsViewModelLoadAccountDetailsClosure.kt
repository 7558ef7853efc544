/*
 * Fetches details for the view model's accountId through its interactor and posts them to the view
 * model as an AccountDetailsLoaded action.
 */
package ru.dalretra.mobile.presentation.presenter.accountdetails

import kotlinx.coroutines.CoroutineScope

internal class AccountDetailsViewModelLoadAccountDetailsClosure(
    private val viewModel: AccountDetailsViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The post happens only after getAccountDetails returns, so if that call throws, nothing
        // is posted.
        viewModel.postAction(
            AccountDetailsAction.AccountDetailsLoaded(
                accountDetails = viewModel.accountDetailsInteractor.getAccountDetails(viewModel.accountId)
            )
        )
    }
}
