/*
 * Re-runs the merchant search for every search query read from the store's states, and dispatches
 * each result as a list update.
 */
package ru.dalretra.mobile.presentation.presenter.merchants.list

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import ru.dalretra.mobile.platform.adaptFlow
import unnamed.ListUpdateAction

internal class MerchantListViewModelOnCreateClosure(
    private val viewModel: MerchantListViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // mapLatest cancels a lookup that is still running when a newer query arrives, dropping
        // its pending result.
        adaptFlow(viewModel.store.states.map { it.searchQuery })
            .mapLatest { searchQuery -> viewModel.findMerchants(searchQuery) }
            .collectLatest { merchants -> viewModel.dispatch(ListUpdateAction(merchants = merchants)) }
    }
}
