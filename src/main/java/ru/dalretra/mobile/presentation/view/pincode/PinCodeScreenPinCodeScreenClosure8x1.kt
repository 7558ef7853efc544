/*
 * This callback passes to the presenter's defer a PinCodeDeferredAction that wraps the same
 * presenter and the value 1.
 */
package ru.dalretra.mobile.presentation.view.pincode

import ru.dalretra.mobile.presentation.presenter.pincode.PinCodeDeferredAction
import ru.dalretra.mobile.presentation.presenter.pincode.PinCodePresenter

internal class PinCodeScreenPinCodeScreenClosure8x1(private val receiver: PinCodePresenter) : () -> Unit {
    override fun invoke() {
        receiver.defer(PinCodeDeferredAction(receiver, 1))
    }
}
