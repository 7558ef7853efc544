/*
 * Assembles the balance toolbar settings. It computes the balance, have and available totals
 * through BalanceService over a fresh context. It then resolves which BalanceMode to show from the
 * preference stored under modeKey.
 */
package ru.dalretra.mobile.domain.interactor.balancesettings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.balance.BalanceService
import ru.dalretra.mobile.platform.PlatformDate

internal class BalanceSettingsInteractorFetchBalanceToolbarSettingsClosure2(
    private val repository: Repository,
    private val preferences: Preferences,
    private val modeKey: String
) : suspend (CoroutineScope) -> BalanceToolbarSettingsVO {
    override suspend fun invoke(scope: CoroutineScope): BalanceToolbarSettingsVO {
        val context = ManagedObjectContext(repository)
        val balanceService = BalanceService(context, null, PlatformDate())
        // The three totals come back destructured in this order and go to the VO in the same
        // order.
        val (balance, have, available) = balanceService.calculateTotals(null)
        var selectedMode: Int? = null
        try {
            selectedMode = preferences.get<Int>(modeKey)
        } catch (exc: ClassCastException) {
            // not an Int
        }
        // This branch is reached when the key is missing or holds a non-Int. A stored true maps to
        // HAVE, and anything else, including absence, maps to BALANCE.
        if (selectedMode == null) {
            // older versions stored the mode as a boolean flag
            if (preferences.get<Any>(modeKey) == true) {
                selectedMode = BalanceToolbarSettingsVO.BalanceMode.HAVE.ordinal
            } else {
                selectedMode = BalanceToolbarSettingsVO.BalanceMode.BALANCE.ordinal
            }
        }
        // selectedMode is an ordinal, so it indexes BalanceMode.values() directly.
        return BalanceToolbarSettingsVO(
            balance,
            have,
            available,
            BalanceToolbarSettingsVO.BalanceMode.values()[selectedMode]
        )
    }
}
