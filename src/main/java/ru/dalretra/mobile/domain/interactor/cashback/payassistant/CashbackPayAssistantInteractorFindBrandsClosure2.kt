/*
 * Picks which brand list the pay assistant shows for a query, tagging the result as FOUND, RECENT
 * or POPULAR.
 */
package ru.dalretra.mobile.domain.interactor.cashback.payassistant

import kotlinx.coroutines.CoroutineScope
import unnamed.BrandSearchResponse

internal class CashbackPayAssistantInteractorFindBrandsClosure2(
    private val searchQuery: String,
    private val interactor: CashbackPayAssistantInteractor
) : suspend (CoroutineScope) -> BrandSearchResponse {

    override suspend fun invoke(scope: CoroutineScope): BrandSearchResponse = when {
        searchQuery.isNotEmpty() -> BrandSearchResponse(BrandSearchResult.Type.FOUND, interactor.searchBrands(searchQuery))
        else -> interactor.fetchRecentBrands().takeIf { it.isNotEmpty() }?.let {
            BrandSearchResponse(BrandSearchResult.Type.RECENT, it)
        } ?: BrandSearchResponse(BrandSearchResult.Type.POPULAR, interactor.searchBrands(""))
    }
}
