/*
 * Runs one merchant search for the search query in the given screen state and dispatches the
 * result as a list update, without following later query changes.
 */
package ru.dalretra.mobile.presentation.presenter.merchants.list

import kotlinx.coroutines.CoroutineScope
import unnamed.ListUpdateAction
import unnamed.ScreenState

internal class MerchantListViewModelOnResumeClosure1x1(
    private val viewModel: MerchantListViewModel,
    private val state: ScreenState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val merchants = viewModel.findMerchants(state.searchQuery)
        viewModel.dispatch(ListUpdateAction(merchants = merchants))
    }
}
