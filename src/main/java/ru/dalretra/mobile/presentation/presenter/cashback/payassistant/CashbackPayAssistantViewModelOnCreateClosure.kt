/*
 * Starts the pay assistant screen. It reads the cashback status, logs a view event unless cashback
 * is disabled, and dispatches the status to the store. It then watches the store's non-null search
 * queries, runs a brand search for each changed query and dispatches the result. The
 * brandSearchLogged flag on the view model keeps the search event to one per view model.
 */
package ru.dalretra.mobile.presentation.presenter.cashback.payassistant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.mapNotNull
import ru.dalretra.mobile.domain.interactor.cashback.payassistant.BrandSearchResult
import ru.dalretra.mobile.domain.service.cashback.CashbackService
import ru.dalretra.mobile.domain.service.cashback.CashbackStatus
import ru.dalretra.mobile.platform.Flows
import unnamed.BrandSearchAction
import unnamed.CashbackStatusAction

internal class CashbackPayAssistantViewModelOnCreateClosure(
    private val viewModel: CashbackPayAssistantViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope): Unit = with(viewModel) {
        // If config is not a CashbackService, the cast throws here before anything is logged or
        // dispatched.
        val cashbackStatus = (config as CashbackService).getStatus()
        if (cashbackStatus != CashbackStatus.DISABLED) {
            analytics.log("brand_benefits.view", null)
        }
        dispatch(CashbackStatusAction(cashbackStatus, 0))
        // mapLatest and collectLatest cancel unfinished work when a newer query arrives, so a
        // stale search result is not dispatched. This collection suspends invoke until the scope
        // is cancelled.
        Flows.adapt(
            store.state
                .mapNotNull { input -> input.searchQueries }
                .distinctUntilChanged()
        )
            .mapLatest { query -> interactor.searchBrand(query) }
            .collectLatest { result ->
                // The search event is reported only for the first found brand
                if (result.type == BrandSearchResult.Type.FOUND) {
                    if (brandSearchLogged.not()) {
                        brandSearchLogged = true
                        analytics.log("brand_benefits.search", null)
                    }
                }
                dispatch(BrandSearchAction(result, 3))
            }
    }
}
