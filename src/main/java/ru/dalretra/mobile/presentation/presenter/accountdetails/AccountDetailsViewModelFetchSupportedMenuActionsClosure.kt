/*
 * Wraps the view model as a suspend callback that posts any list of menu actions it receives back
 * as a ListUpdateAction.
 */
package ru.dalretra.mobile.presentation.presenter.accountdetails

internal class AccountDetailsViewModelFetchSupportedMenuActionsClosure(
    private val viewModel: AccountDetailsViewModel
) : suspend (List<AccountMenuAction>) -> Unit {

    override suspend fun invoke(actions: List<AccountMenuAction>) {
        viewModel.postAction(AccountDetailsAction.ListUpdateAction(actions))
    }
}
