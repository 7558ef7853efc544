/*
 * This callback forwards a delete click straight to the presenter's onDeleteClick, with no
 * arguments.
 */
package ru.dalretra.mobile.presentation.view.pincode

import ru.dalretra.mobile.presentation.presenter.pincode.PinCodePresenter

internal class PinCodeScreenPinCodeScreenClosure5x1(private val receiver: PinCodePresenter) : () -> Unit {
    override fun invoke() {
        receiver.onDeleteClick()
    }
}
