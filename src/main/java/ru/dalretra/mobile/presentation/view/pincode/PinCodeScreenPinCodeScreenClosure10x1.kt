/*
 * This click callback dispatches PinCodeEvent(5) to the presenter and then clears its input, in
 * that order.
 */
package ru.dalretra.mobile.presentation.view.pincode

import ru.dalretra.mobile.presentation.presenter.pincode.PinCodePresenter
import unnamed.PinCodeEvent

internal class PinCodeScreenPinCodeScreenClosure10x1(private val receiver: PinCodePresenter) : () -> Unit {
    override fun invoke() {
        receiver.dispatch(PinCodeEvent(5))
        receiver.clearInput()
    }
}
