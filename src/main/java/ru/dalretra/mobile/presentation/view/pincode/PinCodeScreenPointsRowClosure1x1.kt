/*
 * This suspend effect drives the error-animation flag from showError: when showError is false it
 * clears the flag at once, and when it is true it sets the flag, waits 500 ms and clears it again.
 */
package ru.dalretra.mobile.presentation.view.pincode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import unnamed.ValueState

internal class PinCodeScreenPointsRowClosure1x1(
    private val showError: Boolean,
    private val errorAnimationInProgress: ValueState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!showError) {
            errorAnimationInProgress.value = false
        } else {
            // Keep the error animation running for half a second
            errorAnimationInProgress.value = true
            // If the coroutine is cancelled during this delay, delay throws and the flag is not
            // reset here, so it stays true.
            delay(500L)
            errorAnimationInProgress.value = false
        }
    }
}
