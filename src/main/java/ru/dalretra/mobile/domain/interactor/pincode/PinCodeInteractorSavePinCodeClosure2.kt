/*
 * Suspend lambda object that writes the interactor's pin to pinCodeStore and derives the enabled
 * flag from that pin.
 */
package ru.dalretra.mobile.domain.interactor.pincode

import kotlinx.coroutines.CoroutineScope

internal class PinCodeInteractorSavePinCodeClosure2(
    val interactor: PinCodeInteractor
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        interactor.pinCodeStore.setPinCode(interactor.pin)
        // A null pin stores no code and also leaves the lock disabled.
        interactor.pinCodeStore.setPinCodeEnabled(interactor.pin != null)
    }
}
