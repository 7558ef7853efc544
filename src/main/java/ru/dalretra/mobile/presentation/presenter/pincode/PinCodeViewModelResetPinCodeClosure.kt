/*
 * Resets the pin through the interactor and then notifies the view. If reset throws, the view is
 * never notified.
 */
package ru.dalretra.mobile.presentation.presenter.pincode

import kotlinx.coroutines.CoroutineScope

internal class PinCodeViewModelResetPinCodeClosure(
    private val presenter: PinCodeViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        presenter.interactor.reset()
        presenter.view().onPinCodeReset()
    }
}
