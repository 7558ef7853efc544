package ru.dalretra.mobile.presentation.view.pincode

import unnamed.PinCodeSideEffect

class PinCodeScreenPinCodeScreenInlinedOnSideEffectWithLifecycleClosure(
    private val sideEffect: suspend (PinCodeSideEffect) -> Unit,
) : suspend (Any?) -> Unit {
    /**
     * Receives any effect, so the type check filters out effects meant for other screens.
     */
    override suspend fun invoke(effect: Any?) {
        // Only side effects of the pin code screen are handled here
        if (effect is PinCodeSideEffect) {
            sideEffect(effect)
        }
    }
}
