/*
 * Pointer-input loop that reads every event in the initial pass and clears focus on presses while
 * the calculator keyboard manager reports no active keyboard.
 */
package ru.dalretra.mobile

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import unnamed.CalculatorKeyboardManager

internal class InputUtilsCalculatorInputClosure2x1x1x1(
    calculatorKeyboardManager: CalculatorKeyboardManager,
    focusManager: FocusManager,
) : suspend AwaitPointerEventScope.() -> Unit by ({
    // Presses clear focus unless the calculator keyboard is in use
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // The keyboard check runs on each press, so a keyboard shown or hidden later is taken into
        // account.
        if (event.type == PointerEventType.Press && !calculatorKeyboardManager.isKeyboardActive()) {
            focusManager.clearFocus()
        }
    }
})
