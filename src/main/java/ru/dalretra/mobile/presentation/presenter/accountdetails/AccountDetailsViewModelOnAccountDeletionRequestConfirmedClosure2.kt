/*
 * Deletes the account through the interactor, then has the view show a localized message under the
 * accountDetails_account_deleted key.
 */
package ru.dalretra.mobile.presentation.presenter.accountdetails

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.infrastructure.resources.StringResources

internal class AccountDetailsViewModelOnAccountDeletionRequestConfirmedClosure2(
    private val viewModel: AccountDetailsViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.accountDetailsInteractor.deleteAccount()
        // Runs only after deleteAccount returns; resourceProvider must be a StringResources here,
        // or the cast throws before any message is shown.
        viewModel.viewActions().showMessage((viewModel.resourceProvider as StringResources)
            .getString("accountDetails_account_deleted"))
    }
}
