/*
 * Narrows an untyped stream of side-effect values to BalanceSettingsEvent before handing them to
 * the wrapped suspending handler.
 */
package ru.dalretra.mobile.presentation.view.balancesettings

import unnamed.BalanceSettingsEvent

/**
 * Передаёт в [sideEffect] только события типа [BalanceSettingsEvent].
 */
class BalanceSettingsNavigationBalanceSettingsEntryLambdaInlinedOnSideEffectClosure0x1(
    private val sideEffect: suspend (BalanceSettingsEvent) -> Unit
) : suspend (Any?) -> Unit {
    override suspend fun invoke(value: Any?) {
        // Values of any other type, including null, are dropped without error.
        if (value is BalanceSettingsEvent) {
            sideEffect(value)
        }
    }
}
