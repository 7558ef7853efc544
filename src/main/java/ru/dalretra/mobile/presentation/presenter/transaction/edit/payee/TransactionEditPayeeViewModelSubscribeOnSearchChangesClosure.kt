/*
 * Collects query changes through a SearchGate and turns each non-null search into a new view
 * state. Before a search runs, any active job for a query that normalizes differently is
 * cancelled. Empty searches, and a first prefilled name with no merchant id and no link, reload
 * the full list. Every other search goes to the interactor's search.
 */
package ru.dalretra.mobile.presentation.presenter.transaction.edit.payee

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.platform.collectWith
import unnamed.SearchGate
import unnamed.SearchNormalizer

internal class TransactionEditPayeeViewModelSubscribeOnSearchChangesClosure(
    private val viewModel: TransactionEditPayeeViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            query.collectWith(SearchGate()) { search ->
                search ?: return@collectWith
                // A running search for a different query is cancelled
                val lastQuery = payeeInteractor.lastQuery
                // Both queries are normalized before comparing, so two spellings that normalize
                // equal leave the running job alone.
                if (
                    payeeInteractor.searchJob?.isActive == true &&
                        lastQuery != null &&
                        SearchNormalizer.normalize(lastQuery) != SearchNormalizer.normalize(search)
                ) {
                    payeeInteractor.lastQuery = search
                    payeeInteractor.searchJob?.cancel()
                }

                // Items is true when the selected params carry no merchant id.
                val items = payeeInteractor.selectedParams?.merchant?.id == null
                val isLinked = payeeInteractor.selectedParams?.merchantLink?.isLinked() == true
                // A prefilled merchant name without a known merchant shows the full list instead of searching
                val result = if (
                    search.isEmpty() ||
                    (isMerchantPrefilled && items && !isLinked)
                ) {
                    // Earlier search results are cleared before the full list is loaded.
                    payeeInteractor.results = emptyList()
                    payeeInteractor.loadAll()
                } else {
                    payeeInteractor.search(search, isMerchantPrefilled)
                }
                // Cleared after the first value, so later non-empty queries, even the same
                // prefilled name, go through search.
                isMerchantPrefilled = false
                // Each emission waits on the debouncer after the result is ready.
                debouncer.await()
                events.tryEmit(buildViewState(search, result, false))
            }
        }
    }
}
