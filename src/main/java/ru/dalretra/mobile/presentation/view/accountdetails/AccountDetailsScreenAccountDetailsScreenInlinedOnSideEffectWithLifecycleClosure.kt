/*
 * Passes only ShowMessageEffect values to the wrapped handler and drops every other effect without
 * error, suspending for as long as the handler runs.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import unnamed.ShowMessageEffect

class AccountDetailsScreenAccountDetailsScreenInlinedOnSideEffectWithLifecycleClosure(
    private val sideEffect: suspend (ShowMessageEffect) -> Unit,
) : suspend (Any) -> Unit {
    override suspend fun invoke(effect: Any) {
        if (effect is ShowMessageEffect) {
            sideEffect(effect)
        }
    }
}
