/*
 * Stores the chosen BalanceMode as its ordinal under modeKey, then calls apply. The toolbar
 * settings fetch reads this Int back and indexes BalanceMode.values() with it.
 */
package ru.dalretra.mobile.domain.interactor.balancesettings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.Preferences

internal class BalanceSettingsInteractorSetBalanceModeClosure2(
    private val preferences: Preferences,
    private val modeKey: String,
    private val mode: BalanceToolbarSettingsVO.BalanceMode
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        preferences.set(modeKey, mode.ordinal)
        preferences.apply()
    }
}
