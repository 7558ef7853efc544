/*
 * Suspend lambda object that reads pinCodeStore once and returns the enabled flag first and the
 * stored PIN second, either possibly null.
 */
package ru.dalretra.mobile.domain.interactor.pincode

import kotlinx.coroutines.CoroutineScope

internal class PinCodeInteractorFetchRequestModeClosure2(
    val interactor: PinCodeInteractor
) : suspend CoroutineScope.() -> Pair<Boolean?, String?> {
    override suspend fun invoke(scope: CoroutineScope): Pair<Boolean?, String?> {
        return Pair(interactor.pinCodeStore.isPinCodeEnabled(), interactor.pinCodeStore.getPinCode())
    }
}
