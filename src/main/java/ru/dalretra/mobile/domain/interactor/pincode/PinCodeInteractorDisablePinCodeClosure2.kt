/*
 * Suspend lambda object that turns the PIN lock off: it clears the enabled flag in pinCodeStore,
 * then clears the stored code.
 */
package ru.dalretra.mobile.domain.interactor.pincode

import kotlinx.coroutines.CoroutineScope

internal class PinCodeInteractorDisablePinCodeClosure2(
    val interactor: PinCodeInteractor
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        interactor.pinCodeStore.setPinCodeEnabled(false)
        interactor.pinCodeStore.setPinCode(null)
    }
}
