/*
 * Refreshes the cashback options of a given brand list against the interactor's current cashbacks.
 * It falls back to default options when there are none.
 */
package ru.dalretra.mobile.domain.interactor.cashback.payassistant

import kotlinx.coroutines.CoroutineScope
import unnamed.Brand

internal class CashbackPayAssistantInteractorRefreshBrandsClosure2(
    private val interactor: CashbackPayAssistantInteractor,
    private val brands: List<Brand>
) : suspend (CoroutineScope) -> List<Brand> {

    override suspend fun invoke(scope: CoroutineScope): List<Brand> {
        val cashbacks = interactor.fetchCashbacks()
        val defaultCashbackOptions = interactor.fetchDefaultCashbackOptions()
        // Each brand gets its own merge of categories against the shared cashbacks. With no
        // cashbacks, every brand receives the same default options.
        return brands.map {
            it.copy(
                cashback = if (cashbacks.isNotEmpty()) {
                    interactor.mergeOptions(it.categories, cashbacks)
                } else {
                    defaultCashbackOptions
                }
            )
        }
    }
}
