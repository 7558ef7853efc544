/*
 * Loads the account filters for the interactor's owner and returns them as key/value pairs,
 * ordered by PairComparator.
 */
package ru.dalretra.mobile.domain.interactor.balancetrendreport

import kotlinx.coroutines.CoroutineScope
import unnamed.FilterMaps
import unnamed.PairComparator

internal class BalanceTrendReportInteractorFetchAccountFiltersClosure2x2(
    private val interactor: BalanceTrendReportInteractor
) : suspend (CoroutineScope) -> List<Pair<String?, String>> {

    override suspend fun invoke(scope: CoroutineScope): List<Pair<String?, String>> {
        val result = interactor.accountFiltersRepository.fetch(interactor.ownerId, null)
        // Each map entry becomes one pair with a nullable key and a string value; the comparator,
        // not the map, decides the final order.
        return FilterMaps.toHashMap(result.accounts)
            .map { Pair(it.key, it.value) }
            .sortedWith(PairComparator(18))
    }
}
