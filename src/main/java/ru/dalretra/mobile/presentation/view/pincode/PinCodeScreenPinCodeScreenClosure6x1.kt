/*
 * This text callback forwards an input to the presenter as a PinCodeDigitInput only if the input
 * is a single digit.
 */
package ru.dalretra.mobile.presentation.view.pincode

import ru.dalretra.mobile.presentation.presenter.pincode.PinCodeDigitInput
import ru.dalretra.mobile.presentation.presenter.pincode.PinCodePresenter

internal class PinCodeScreenPinCodeScreenClosure6x1(private val receiver: PinCodePresenter) : (String) -> Unit {
    override fun invoke(input: String) {
        // For example, "7" is dispatched, but "", "a" and "12" are dropped; Character.isDigit also
        // accepts non-ASCII Unicode digits.
        if (input.length == 1 && Character.isDigit(input[0])) {
            receiver.dispatch(PinCodeDigitInput(input, receiver, 0))
        }
    }
}
