/*
 * Suspend callback that closes the pin-code view by launching a new coroutine on the presenter's
 * scope, ignoring the scope it receives.
 */
package ru.dalretra.mobile.presentation.presenter.pincode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PinCodeViewModelCheckBiometricAuthClosure1x1(
    private val presenter: PinCodeViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        presenter.scope.launch {
            presenter.view().close()
        }
    }
}
