/*
 * Suspend lambda object that clears the stored PIN but keeps the lock enabled in pinCodeStore.
 * Only then does it reset lockController.
 */
package ru.dalretra.mobile.domain.interactor.pincode

import kotlinx.coroutines.CoroutineScope

internal class PinCodeInteractorResetPinCodeClosure2(
    val interactor: PinCodeInteractor
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        interactor.pinCodeStore.setPinCode(null)
        interactor.pinCodeStore.setPinCodeEnabled(true)
        interactor.lockController.reset()
    }
}
