/*
 * Suspend callback that clears the pin-code view and ignores the passed coroutine scope.
 */
package ru.dalretra.mobile.presentation.presenter.pincode

import kotlinx.coroutines.CoroutineScope

internal class PinCodeViewModelOnFailureClosure3x1(
    private val presenter: PinCodeViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        presenter.view().clear()
    }
}
