/*
 * This no-argument callback sends one PinCodeEvent(7) to the presenter's dispatch each time it is
 * invoked.
 */
package ru.dalretra.mobile.presentation.view.pincode

import ru.dalretra.mobile.presentation.presenter.pincode.PinCodePresenter
import unnamed.PinCodeEvent

internal class PinCodeScreenPinCodeScreenClosure3x1(private val receiver: PinCodePresenter) : () -> Unit {
    override fun invoke() {
        receiver.dispatch(PinCodeEvent(7))
    }
}
