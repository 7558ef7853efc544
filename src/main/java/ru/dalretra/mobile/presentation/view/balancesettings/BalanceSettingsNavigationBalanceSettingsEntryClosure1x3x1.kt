/*
 * Suspending event handler that ignores the event's contents and calls onBalanceModeChanged for
 * every BalanceSettingsEvent it receives, so all event kinds trigger the same reaction.
 */
package ru.dalretra.mobile.presentation.view.balancesettings

import unnamed.BalanceSettingsEvent

internal class BalanceSettingsNavigationBalanceSettingsEntryClosure1x3x1(
    private val onBalanceModeChanged: () -> Unit
) : suspend (BalanceSettingsEvent) -> Unit {
    /**
     * Вызывает onBalanceModeChanged при получении события.
     */
    override suspend fun invoke(event: BalanceSettingsEvent) {
        onBalanceModeChanged()
    }
}
