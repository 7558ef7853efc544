/*
 * Suspending handler that turns a merchant selection into a command for the list view model.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import ru.dalretra.mobile.presentation.presenter.timeline.v2.list.ListViewModelCommand
import unnamed.ListViewModel
import unnamed.MerchantSelection

internal class AccountDetailsNavigationAccountDetailsEntriesClosure1x4x1(
    private val listViewModel: ListViewModel,
) : suspend (MerchantSelection) -> Unit {
    override suspend fun invoke(selection: MerchantSelection) {
        // The command is built from the same view model, the selected merchant and the constant 3,
        // then run on that view model.
        listViewModel.execute(ListViewModelCommand(listViewModel, selection.merchant, 3))
    }
}
