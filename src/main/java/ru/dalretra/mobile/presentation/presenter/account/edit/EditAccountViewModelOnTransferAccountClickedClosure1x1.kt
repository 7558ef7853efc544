/*
 * Wraps the passed-in state's transfer account id in picker params and navigates to the picker
 * route through the router from the view model's navigation state.
 */
package ru.dalretra.mobile.presentation.presenter.account.edit

import kotlinx.coroutines.CoroutineScope
import unnamed.AccountPickerParams
import unnamed.AccountPickerRoute
import unnamed.NavigateOptions
import unnamed.State

// Opens the account picker with the current transfer account preselected.
internal class EditAccountViewModelOnTransferAccountClickedClosure1x1(
    private val viewModel: EditAccountViewModel,
    private val state: State
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val navigation = viewModel.getState()
        // Yields an empty list when no transfer account is set, so the picker opens with nothing
        // preselected.
        val selectedAccountIds = listOfNotNull(state.account.transferAccount?.id)
        val params = AccountPickerParams(selectedAccountIds, false, false)
        val router = navigation.router
        router.navigator.navigate(AccountPickerRoute(params, 1), NavigateOptions(18))
    }
}
