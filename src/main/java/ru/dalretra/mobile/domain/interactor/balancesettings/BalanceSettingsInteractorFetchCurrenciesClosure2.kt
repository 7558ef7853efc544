/*
 * Loads every Instrument through a FetchRequest with no predicate, wraps each one as a CurrencyVO
 * and returns them sorted by title.
 */
package ru.dalretra.mobile.domain.interactor.balancesettings

import app.budget.Instrument2 as Instrument
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository

internal class BalanceSettingsInteractorFetchCurrenciesClosure2(
    private val repository: Repository
) : suspend (CoroutineScope) -> List<CurrencyVO> {
    override suspend fun invoke(scope: CoroutineScope): List<CurrencyVO> {
        val context = ManagedObjectContext(repository)
        val request = FetchRequest(
            Instrument::class,
            null,
            emptySet(),
            emptyList(),
            0,
            0
        )
        val currencies = context.fetch(request).map {
            CurrencyVO.create(it as Instrument)
        }
        // CurrencyCodeComparator compares lowercased titles, so the order ignores case: "eur"
        // lands before "USD". An empty fetch yields an empty list.
        return currencies.sortedWith(CurrencyCodeComparator())
    }
}
