/*
 * Passes only ShowErrorEffect values to the wrapped handler, which the is check smart-casts, while
 * any other effect returns at once without a call.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import unnamed.ShowErrorEffect

class AccountDetailsScreenAccountDetailsScreenInlinedOnSideEffectWithLifecycleClosure2(
    private val sideEffect: suspend (ShowErrorEffect) -> Unit,
) : suspend (Any) -> Unit {
    override suspend fun invoke(effect: Any) {
        if (effect is ShowErrorEffect) {
            sideEffect(effect)
        }
    }
}
