/*
 * Refreshes the brand list. It reads the current cashback status, merges the given brands through
 * the interactor, and dispatches both in one RefreshBrandsAction.
 */
package ru.dalretra.mobile.presentation.presenter.cashback.payassistant

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.cashback.CashbackService
import unnamed.Brand
import unnamed.RefreshBrandsAction

internal class CashbackPayAssistantViewModelRefreshBrandsClosure(
    private val viewModel: CashbackPayAssistantViewModel,
    private val brands: List<Brand>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope): Unit = with(viewModel) {
        // The status is read before the merge, so the action carries the status as it was when the
        // refresh began.
        val cashbackStatus = (config as CashbackService).getStatus()
        val refreshedBrands = interactor.mergeBrands(cashbackBrands = brands)
        dispatch(action = RefreshBrandsAction(10, cashbackStatus, refreshedBrands))
    }
}
