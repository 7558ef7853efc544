/*
 * Returns the current user's currency as a CurrencyVO, read through a fresh ManagedObjectContext.
 * This is the same value the balance currency settings closure reads, but without the settings
 * wrapper.
 */
package ru.dalretra.mobile.domain.interactor.balancesettings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository

internal class BalanceSettingsInteractorFetchMainCurrencyClosure2(
    private val repository: Repository
) : suspend (CoroutineScope) -> CurrencyVO {
    override suspend fun invoke(scope: CoroutineScope): CurrencyVO {
        val context = ManagedObjectContext(repository)
        val user = context.user
        val instrument = user.currency
        return CurrencyVO.create(instrument)
    }
}
