/*
 * Builds the balance currency settings from the current user's currency. It opens a fresh
 * ManagedObjectContext over the repository on each invocation.
 */
package ru.dalretra.mobile.domain.interactor.balancesettings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository

internal class BalanceSettingsInteractorFetchBalanceCurrencySettingsClosure2(
    private val repository: Repository
) : suspend (CoroutineScope) -> BalanceCurrencySettings {
    override suspend fun invoke(scope: CoroutineScope): BalanceCurrencySettings {
        // The context is only read here and is never saved.
        val context = ManagedObjectContext(repository)
        return BalanceCurrencySettings(
            CurrencyVO.create(context.user.currency)
        )
    }
}
