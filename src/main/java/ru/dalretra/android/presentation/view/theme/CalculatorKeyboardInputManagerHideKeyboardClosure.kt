/*
 * Hides the calculator keyboard after a short pause: it waits, hides the keyboard view, then
 * records that the keyboard is no longer shown.
 */
package ru.dalretra.android.presentation.view.theme

import android.view.View

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class CalculatorKeyboardInputManagerHideKeyboardClosure(
    private val manager: CalculatorKeyboardInputManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the scope is cancelled during this 100 ms delay, neither step below runs.
        delay(100)

        // When keyboardView is null, the ?. skips hiding, but keyboardShown is still set to false.
        manager.keyboardView?.visibility = View.GONE
        manager.keyboardShown.value = false
    }
}
