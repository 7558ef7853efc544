/*
 * Suspend callback that dismisses the pin-code view within the caller's coroutine and leaves the
 * passed scope unused.
 */
package ru.dalretra.mobile.presentation.presenter.pincode

import kotlinx.coroutines.CoroutineScope

internal class PinCodeViewModelOnCancelTapClosure1x1(
    private val presenter: PinCodeViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        presenter.view().dismiss()
    }
}
