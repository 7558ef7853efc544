/*
 * Opens the details view with the account details held in the captured view state, and does
 * nothing when they are null.
 */
package ru.dalretra.mobile.presentation.presenter.accountdetails

import kotlinx.coroutines.CoroutineScope

internal class AccountDetailsViewModelOnAccountMenuActionClickedClosure1x3(
    private val state: AccountDetailsViewState,
    private val viewModel: AccountDetailsViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // state is the snapshot passed in at construction, not a fresh read from the view model.
        state.accountDetails?.let {
            viewModel.viewActions().openDetails(it)
        }
    }
}
